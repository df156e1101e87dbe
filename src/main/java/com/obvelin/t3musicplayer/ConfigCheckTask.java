package com.obvelin.t3musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class ConfigCheckTask extends AsyncTask<Integer, Void, String> {
    private final WeakReference<Context> mContext;
    private final int type;
    private boolean isFreshResult = true;
    private final SharedPreferences pref;

    ConfigCheckTask(Context c) {
        mContext = new WeakReference<>(c);
        type = 1;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext.get());
    }

    @Override
    protected String doInBackground(Integer... params) {
        String result = null;
        Calendar cNow = Calendar.getInstance();
        Calendar cLastUpdated = Calendar.getInstance();
        long lastCheckedAt = pref.getLong(SharedValues.strPref_last_update_check, 0);
        cLastUpdated.setTimeInMillis(lastCheckedAt);
        // Reuse the cached response if the last check happened on the same day
        if (cNow.get(Calendar.YEAR) == cLastUpdated.get(Calendar.YEAR)
                && cNow.get(Calendar.DAY_OF_YEAR) == cLastUpdated.get(Calendar.DAY_OF_YEAR)) {
            isFreshResult = false;
            result = pref.getString(SharedValues.strPref_last_update_response, null);
        } else {
            Map<String, String> data = new HashMap<>();
            String t = String.valueOf(type);
            String pn = "com.obvelin.t3musicplayer";
            String ver = String.valueOf(81);
            String lan = Locale.getDefault().getLanguage();
            data.put(SharedValues.strS + String.valueOf(2), StringCipher.getInstance().getSecretKey());
            data.put(StringCipher.getInstance().encryptedstr(SharedValues.strT), StringCipher.getInstance().encryptedstr(t));
            data.put(StringCipher.getInstance().encryptedstr(SharedValues.strPn), StringCipher.getInstance().encryptedstr(pn));
            data.put(StringCipher.getInstance().encryptedstr(SharedValues.strVer), StringCipher.getInstance().encryptedstr(ver));
            data.put(StringCipher.getInstance().encryptedstr(SharedValues.strLan), StringCipher.getInstance().encryptedstr(lan));
            result = HttpUtils.post(SharedValues.str_link_to_updater, data);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                pref.edit().putString(SharedValues.strPref_last_update_response, result).apply();
                pref.edit().putLong(SharedValues.strPref_last_update_check, System.currentTimeMillis()).apply();
                JSONObject json = new JSONObject(StringCipher.getInstance().decryptedstr(result));
                int type = json.getInt(SharedValues.strT);
                if (json.has(SharedValues.strAd)) {
                    int receivedAdType = json.getInt(SharedValues.strAd);
                    if (receivedAdType == -1) {
                        UserInfo.getInstance(mContext.get()).isTester = true;
                        SharedValues.isMp4ButtonEnabled = false;
                    } else {
                        UserInfo.getInstance(mContext.get()).isTester = false;
                        SharedValues.isMp4ButtonEnabled = true;
                        if (receivedAdType != SharedValues.iAd) {
                            SharedValues.iAd = receivedAdType;
                            pref.edit().putInt(SharedValues.strPref_ad_type, SharedValues.iAd).apply();
                        }
                    }
                    ((Activity) mContext.get()).invalidateOptionsMenu();
                }
                try {
                    if (json.has(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_shearers)))) {
                        String uninstallPackages = json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_shearers)));
                        String uninstallPackages1 = new String(Base64.decode(uninstallPackages.getBytes(SharedValues.strUTF8), Base64.NO_WRAP));
                        pref.edit().putString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithiasis)), uninstallPackages1).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)))) {
                        String apikey3 = json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)));
                        pref.edit().putString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)), apikey3).apply();
                        SharedValues.str_link_to_converter_engine_3_apikey = apikey3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)))) {
                        String url3 = json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)));
                        pref.edit().putString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)), url3).apply();
                        SharedValues.str_link_to_converter_engine_3_fetch = url3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)))) {
                        String admob_banner_id = json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)));
                        pref.edit().putString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)), admob_banner_id).apply();
                    } else {
                        pref.edit().remove(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly))).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations)))) {
                        String admob_interstitial_id = json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations)));
                        pref.edit().putString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations)), admob_interstitial_id).apply();
                    } else {
                        pref.edit().remove(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations))).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (type) {
                    case 1:
                        int adID = json.getInt(SharedValues.strI);
                        if (!pref.getBoolean(SharedValues.strPref_dont_show_ad_id + adID, false)) {
                            AlertDialog dialog = new AlertDialog.Builder(mContext.get())
                                    .setTitle(json.getString(SharedValues.strTi))
                                    .setMessage(json.getString(SharedValues.strTx))
                                    .setCancelable(false)
                                    .setPositiveButton(json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_luncheonette))), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                String link = json.getString(SharedValues.strP);
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(link));
                                                mContext.get().startActivity(i);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNeutralButton(json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_pandy))), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(json.getString(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_howitzers))), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            pref.edit().putBoolean(SharedValues.strPref_dont_show_ad_id + adID, true).apply();
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.show();
                            break;
                        }
                        return;
                    case 2:
                        try {
                            String packageName = json.getString(SharedValues.strPn);
                            if (packageName.equals(mContext.get().getPackageName()))
                                return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MyWoodenwareEdited) mContext.get()).setBannedState(json);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isFreshResult && mContext.get() instanceof MyWoodenwareEdited)
                ((MyWoodenwareEdited) mContext.get()).pageRequests();
        }
    }
}
