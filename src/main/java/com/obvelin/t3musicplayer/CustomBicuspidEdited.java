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

class CustomBicuspidEdited extends AsyncTask<Integer, Void, String> {
    private final WeakReference<Context> mContext;
    private final int type;
    private boolean isFreshResult = true;
    private final SharedPreferences pref;

    CustomBicuspidEdited(Context c) {
        mContext = new WeakReference<>(c);
        type = 1;
        pref = PreferenceManager.getDefaultSharedPreferences(mContext.get());
    }

    @Override
    protected String doInBackground(Integer... params) {
        String result = null;
        Calendar cNow = Calendar.getInstance();
        Calendar cLastUpdated = Calendar.getInstance();
        long lastCheckedAt = pref.getLong(FragmentKomatiks2.strPref_last_update_check, 0);
        cLastUpdated.setTimeInMillis(lastCheckedAt);
        // Reuse the cached response if the last check happened on the same day
        if (cNow.get(Calendar.YEAR) == cLastUpdated.get(Calendar.YEAR)
                && cNow.get(Calendar.DAY_OF_YEAR) == cLastUpdated.get(Calendar.DAY_OF_YEAR)) {
            isFreshResult = false;
            result = pref.getString(FragmentKomatiks2.strPref_last_update_response, null);
        } else {
            Map<String, String> data = new HashMap<>();
            String t = String.valueOf(type);
            String pn = "com.obvelin.t3musicplayer";
            String ver = String.valueOf(81);
            String lan = Locale.getDefault().getLanguage();
            data.put(FragmentKomatiks2.strS + String.valueOf(2), MyConditionsEdited.getInstance().getSecretKey());
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strT), MyConditionsEdited.getInstance().encryptedstr(t));
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strPn), MyConditionsEdited.getInstance().encryptedstr(pn));
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strVer), MyConditionsEdited.getInstance().encryptedstr(ver));
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strLan), MyConditionsEdited.getInstance().encryptedstr(lan));
            result = ViewScripterEdited.post(FragmentKomatiks2.str_link_to_updater, data);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                pref.edit().putString(FragmentKomatiks2.strPref_last_update_response, result).apply();
                pref.edit().putLong(FragmentKomatiks2.strPref_last_update_check, System.currentTimeMillis()).apply();
                JSONObject json = new JSONObject(MyConditionsEdited.getInstance().decryptedstr(result));
                int type = json.getInt(FragmentKomatiks2.strT);
                if (json.has(FragmentKomatiks2.strAd)) {
                    int receivedAdType = json.getInt(FragmentKomatiks2.strAd);
                    if (receivedAdType == -1) {
                        AdapterAmbaryModify.getInstance(mContext.get()).isTester = true;
                        FragmentKomatiks2.isMp4ButtonEnabled = false;
                    } else {
                        AdapterAmbaryModify.getInstance(mContext.get()).isTester = false;
                        FragmentKomatiks2.isMp4ButtonEnabled = true;
                        if (receivedAdType != FragmentKomatiks2.iAd) {
                            FragmentKomatiks2.iAd = receivedAdType;
                            pref.edit().putInt(FragmentKomatiks2.strPref_ad_type, FragmentKomatiks2.iAd).apply();
                        }
                    }
                    ((Activity) mContext.get()).invalidateOptionsMenu();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_shearers)))) {
                        String uninstallPackages = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_shearers)));
                        String uninstallPackages1 = new String(Base64.decode(uninstallPackages.getBytes(FragmentKomatiks2.strUTF8), Base64.NO_WRAP));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithiasis)), uninstallPackages1).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)))) {
                        String apikey3 = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)), apikey3).apply();
                        FragmentKomatiks2.str_link_to_converter_engine_3_apikey = apikey3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)))) {
                        String url3 = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)), url3).apply();
                        FragmentKomatiks2.str_link_to_converter_engine_3_fetch = url3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)))) {
                        String admob_banner_id = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)), admob_banner_id).apply();
                    } else {
                        pref.edit().remove(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly))).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations)))) {
                        String admob_interstitial_id = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations)));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations)), admob_interstitial_id).apply();
                    } else {
                        pref.edit().remove(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations))).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (type) {
                    case 1:
                        int adID = json.getInt(FragmentKomatiks2.strI);
                        if (!pref.getBoolean(FragmentKomatiks2.strPref_dont_show_ad_id + adID, false)) {
                            AlertDialog dialog = new AlertDialog.Builder(mContext.get())
                                    .setTitle(json.getString(FragmentKomatiks2.strTi))
                                    .setMessage(json.getString(FragmentKomatiks2.strTx))
                                    .setCancelable(false)
                                    .setPositiveButton(json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_luncheonette))), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                String link = json.getString(FragmentKomatiks2.strP);
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(link));
                                                mContext.get().startActivity(i);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNeutralButton(json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_pandy))), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_howitzers))), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            pref.edit().putBoolean(FragmentKomatiks2.strPref_dont_show_ad_id + adID, true).apply();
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
                            String packageName = json.getString(FragmentKomatiks2.strPn);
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
