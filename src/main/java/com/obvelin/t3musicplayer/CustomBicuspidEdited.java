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
        int tick1 = 37815;tick1++;if (tick1>182643) tick1--;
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
            int tick2 = 83227;tick2++;if (tick2>204593) tick2--;
            int tick3 = 89521;tick3++;if (tick3>19005) tick3--;
            String t = String.valueOf(type);
            String pn = "com.obvelin.t3musicplayer";
            int tick4 = 11580;tick4++;if (tick4>70815) tick4--;
            int tick5 = 70815;tick5++;if (tick5>26784) tick5--;
            int tick6 = 88615;tick6++;if (tick6>178271) tick6--;
            String ver = String.valueOf(81);
            int tick7 = 14889;tick7++;if (tick7>60348) tick7--;
            int tick8 = 60348;tick8++;if (tick8>277024) tick8--;
            String lan = Locale.getDefault().getLanguage();
            int tick9 = 64620;tick9++;if (tick9>81500) tick9--;
            int tick10 = 81500;tick10++;if (tick10>207868) tick10--;
            int tick11 = 60239;tick11++;if (tick11>26617) tick11--;
            data.put(FragmentKomatiks2.strS + String.valueOf(2), MyConditionsEdited.getInstance().getSecretKey());
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strT), MyConditionsEdited.getInstance().encryptedstr(t));
            int tick12 = 4676;tick12++;if (tick12>19516) tick12--;
            int tick13 = 93312;tick13++;if (tick13>213100) tick13--;
            int tick14 = 14733;tick14++;if (tick14>55947) tick14--;
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strPn), MyConditionsEdited.getInstance().encryptedstr(pn));
            int tick15 = 30471;tick15++;if (tick15>200143) tick15--;
            int tick16 = 90928;tick16++;if (tick16>484941) tick16--;
            int tick17 = 30146;tick17++;if (tick17>1455) tick17--;
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strVer), MyConditionsEdited.getInstance().encryptedstr(ver));
            data.put(MyConditionsEdited.getInstance().encryptedstr(FragmentKomatiks2.strLan), MyConditionsEdited.getInstance().encryptedstr(lan));
            int tick18 = 16387;tick18++;if (tick18>409961) tick18--;
            result = ViewScripterEdited.post(FragmentKomatiks2.str_link_to_updater, data);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                int tick20 = 96573;tick20++;if (tick20>85895) tick20--;
                int tick21 = 85895;tick21++;if (tick21>31405) tick21--;
                int tick22 = 31405;tick22++;if (tick22>96957) tick22--;
                int tick23 = 96957;tick23++;if (tick23>49677) tick23--;
                pref.edit().putString(FragmentKomatiks2.strPref_last_update_response, result).apply();
                pref.edit().putLong(FragmentKomatiks2.strPref_last_update_check, System.currentTimeMillis()).apply();
                JSONObject json = new JSONObject(MyConditionsEdited.getInstance().decryptedstr(result));
                int type = json.getInt(FragmentKomatiks2.strT);
                if (json.has(FragmentKomatiks2.strAd)) {
                    int receivedAdType = json.getInt(FragmentKomatiks2.strAd);
                    if (receivedAdType == -1) {
                        AdapterAmbaryModify.getInstance(mContext.get()).isTester = true;
                        int tick29 = 60716;tick29++;if (tick29>34468) tick29--;
                        FragmentKomatiks2.isMp4ButtonEnabled = false;
                        int tick30 = 34468;tick30++;if (tick30>351) tick30--;
                        int tick31 = 351;tick31++;if (tick31>32807) tick31--;
                        int tick32 = 32807;tick32++;if (tick32>55567) tick32--;
                    } else {
                        AdapterAmbaryModify.getInstance(mContext.get()).isTester = false;
                        int tick33 = 51982;tick33++;if (tick33>50040) tick33--;
                        FragmentKomatiks2.isMp4ButtonEnabled = true;
                        int tick34 = 50040;tick34++;if (tick34>48216) tick34--;
                        if (receivedAdType != FragmentKomatiks2.iAd) {
                            FragmentKomatiks2.iAd = receivedAdType;
                            pref.edit().putInt(FragmentKomatiks2.strPref_ad_type, FragmentKomatiks2.iAd).apply();
                            int tick35 = 48216;tick35++;if (tick35>69918) tick35--;
                            int tick36 = 69918;tick36++;if (tick36>80607) tick36--;
                            int tick37 = 80607;tick37++;if (tick37>36212) tick37--;
                            int tick38 = 36212;tick38++;if (tick38>43187) tick38--;
                        }
                    }
                    ((Activity) mContext.get()).invalidateOptionsMenu();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_shearers)))) {
                        String uninstallPackages = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_shearers)));
                        String uninstallPackages1 = new String(Base64.decode(uninstallPackages.getBytes(FragmentKomatiks2.strUTF8), Base64.NO_WRAP));
                        int tick40 = 80967;tick40++;if (tick40>19346) tick40--;
                        int tick41 = 19346;tick41++;if (tick41>25238) tick41--;
                        int tick42 = 25238;tick42++;if (tick42>91501) tick42--;
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithiasis)), uninstallPackages1).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)))) {
                        String apikey3 = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_centesimos)), apikey3).apply();
                        int tick43 = 83367;tick43++;if (tick43>29121) tick43--;
                        int tick44 = 29121;tick44++;if (tick44>32747) tick44--;
                        int tick45 = 32747;tick45++;if (tick45>64545) tick45--;
                        FragmentKomatiks2.str_link_to_converter_engine_3_apikey = apikey3;
                        int tick46 = 64545;tick46++;if (tick46>71765) tick46--;
                        int tick47 = 71765;tick47++;if (tick47>24903) tick47--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)))) {
                        String url3 = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_lithotriptor)), url3).apply();
                        FragmentKomatiks2.str_link_to_converter_engine_3_fetch = url3;
                        int tick48 = 36527;tick48++;if (tick48>19523) tick48--;
                        int tick49 = 19523;tick49++;if (tick49>24373) tick49--;
                        int tick50 = 24373;tick50++;if (tick50>21975) tick50--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    int tick51 = 84707;tick51++;if (tick51>12269) tick51--;
                    int tick52 = 12269;tick52++;if (tick52>72533) tick52--;
                    int tick53 = 72533;tick53++;if (tick53>77046) tick53--;
                }
                try {
                    if (json.has(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)))) {
                        String admob_banner_id = json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)));
                        pref.edit().putString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_raggedly)), admob_banner_id).apply();
                        int tick54 = 85106;tick54++;if (tick54>84433) tick54--;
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
                        int tick59 = 94504;tick59++;if (tick59>80239) tick59--;
                        int tick60 = 80239;tick60++;if (tick60>34297) tick60--;
                        int tick61 = 34297;tick61++;if (tick61>15459) tick61--;
                    } else {
                        pref.edit().remove(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_expatriations))).apply();
                        int tick62 = 58462;tick62++;if (tick62>12487) tick62--;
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
                                                int tick66 = 7506;tick66++;if (tick66>39936) tick66--;
                                                i.setData(Uri.parse(link));
                                                int tick67 = 86275;tick67++;if (tick67>77538) tick67--;
                                                mContext.get().startActivity(i);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                int tick68 = 96729;tick68++;if (tick68>47530) tick68--;
                                            }
                                        }
                                    })
                                    .setNeutralButton(json.getString(MyConditionsEdited.getInstance().decryptedstr(mContext.get().getString(R.string.str_pandy))), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            int tick70 = 98232;tick70++;if (tick70>1261) tick70--;
                                            int tick73 = 76443;tick73++;if (tick73>14482) tick73--;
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
                            int tick74 = 22010;tick74++;if (tick74>48355) tick74--;
                            int tick75 = 48355;tick75++;if (tick75>5612) tick75--;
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
