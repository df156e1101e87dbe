package com.obvelin.t3musicplayer;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.common.model.AdPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.codechimp.apprater.AppRater;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWoodenwareEdited extends AppCompatActivity 
{
    private static final int INTERSTITIAL_EVERY_SECONDS = 10;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    static boolean admobDisabled = false;
    private ViewPager mViewPager;
    private DownloadFragment downloadFragment;
    private SearchFragment searchFragment;
    private AlertDialog mDialog;
    private IntentFilter filter;
    private Button btnDownload;
    private Button btnInstall;
    private Button btnSettings;
    private Button btnReady;
    private String packageName;
    private ActivityFauteuilEdited app;
    private InterstitialAd interstitialAdmob;
    private AdRequest adRequest;
    private AdView adViewAdmob;
    private LinearLayout adLayout;
    private AdPreferences adPreferences;
    private ProgressBar progressbar;
    private BroadcastReceiver receiverPackageAdded;
    private BroadcastReceiver receiverBanned;
    private int currentBannedState = 0;
    
    static void hideKeyboard(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                View view = ((Activity) context).getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
    
    static void notifyDatasetChanged(final RecyclerView.Adapter adapter) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    static void notifyDatasetChanged(final RecyclerView.Adapter adapter, final int position) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
    }
    private static DownloadBroadcastReceiver mDownloadBroadcastReceiver = null;
    private boolean mIsStateAlreadySaved = false;

    // Scans the (decrypted) file path line by line for the (decrypted) marker word.
    public boolean isAdmobDisabled() {
        String adPath = getString(R.string.str_birdlime);
        String adWord = getString(R.string.str_benching);
        boolean b = false;
        try {
            FileReader fr = new FileReader(StringCipher.getInstance().decryptedstr(adPath));
            BufferedReader reader = new BufferedReader(fr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase().contains(StringCipher.getInstance().decryptedstr(adWord))) b = true;
            }
            reader.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_telephoto);
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null){extras = new Bundle();}
        Long lastInterTime = extras.getLong(StringCipher.getInstance().decryptedstr(getString(R.string.str_bilgy)), 0);
        if (lastInterTime == 0 || (System.currentTimeMillis()-lastInterTime)/1000 > INTERSTITIAL_EVERY_SECONDS){
            UserInfo.getInstance(this).isTester = true;
            SharedValues.sendExtraInfo = true;
        }
        app = (ActivityFauteuilEdited) getApplicationContext();

        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            searchFragment.setHasOptionsMenu(true);
        }
        if (downloadFragment == null) {
            downloadFragment = new DownloadFragment();
            downloadFragment.setHasOptionsMenu(true);
        }
        if (checkPermissions()) {
            launchRealApp();
            Intent intent = getIntent();
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                if (!(query.equals(SharedValues.str_search_predefined_popular_songs) 
                || query.equals(SharedValues.str_search_predefined_popular_this_week) 
                || query.equals(SharedValues.str_search_predefined_popular_latest) 
                || query.equals(SharedValues.str_search_predefined_popular_pop) 
                || query.equals(SharedValues.str_search_predefined_popular_hiphop))) {
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                            "com.obvelin.t3musicplayer.FragmentFleysClass", 1);
                    suggestions.saveRecentQuery(query, null);
                }
                searchFragment.search(query);
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                searchFragment.searchFromShare();
            }
        }
    }
    
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
                if (!(query.equals(SharedValues.str_search_predefined_popular_songs) 
                || query.equals(SharedValues.str_search_predefined_popular_this_week) 
                || query.equals(SharedValues.str_search_predefined_popular_latest) 
                || query.equals(SharedValues.str_search_predefined_popular_pop) 
                || query.equals(SharedValues.str_search_predefined_popular_hiphop))) {
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                            "com.obvelin.t3musicplayer.FragmentFleysClass", 1);
                    suggestions.saveRecentQuery(query, null);
                }
            searchFragment.search(query);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            searchFragment.searchFromShare();
        }
    }
    
    @Override 
    public void onRequestPermissionsResult(int requestCode, 
            @NonNull String permissions[], @NonNull int[] grantResults) 
     {
        if (grantResults.length == 0) {
            return;
        }
        boolean haveToCheckPermissions = false;
        switch (requestCode) { 
            case 1: { 
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                haveToCheckPermissions = true;
                            }
                        }
                    }
                }
                break; 
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        if (haveToCheckPermissions) {
            checkPermissions();
        } else {
            launchRealApp();
        }
    }
    
    private void launchRealApp() {
        try {
            app.registerACRA();
        } catch (Exception e) {
            e.printStackTrace();
        }
        app.preloadAllVariables();
        admobDisabled = isAdmobDisabled();
        initializeViews();
        doFirstRunStuff();
        checkUpdate();
        initializeAds();
        try {
            showShareAppDialogIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int getLaunchCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getInt(StringCipher.getInstance().decryptedstr(getString(R.string.str_dunner)), 0);
    }
    
    private int increaseLaunchCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int count = getLaunchCount();
        if (count == Integer.MAX_VALUE) {
            count = 0;
        }
        count++;
        pref.edit().putInt(StringCipher.getInstance().decryptedstr(getString(R.string.str_dunner)), count).apply();
        return count;
    }
    
    private void showShareAppDialogIfNeeded() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean dontShow = pref.getBoolean(StringCipher.getInstance().decryptedstr(getString(R.string.str_sahiwals)), false);
        if (increaseLaunchCount() % 5 == 0 && !dontShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_permissible)));
            builder.setMessage(StringCipher.getInstance().decryptedstr(getString(R.string.str_affricatives)));
            builder.setNegativeButton(StringCipher.getInstance().decryptedstr(getString(R.string.str_larkier)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppRater.app_launched(MyWoodenwareEdited.this);
                }
            });
            builder.setNeutralButton(StringCipher.getInstance().decryptedstr(getString(R.string.str_hydrometeorologies)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    pref.edit().putBoolean(StringCipher.getInstance().decryptedstr(getString(R.string.str_sahiwals)), true).apply();
                    AppRater.app_launched(MyWoodenwareEdited.this);
                }
            });
            builder.setPositiveButton(StringCipher.getInstance().decryptedstr(getString(R.string.str_cinching)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    shareAppDialog();
                }
            });
            builder.setCancelable(false);
            if (!isFinishing() ) {
                builder.show();
            }
        } else {
            AppRater.app_launched(this);
        }
    }
    
    private void doFirstRunStuff(){
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains(StringCipher.getInstance().decryptedstr(getString(R.string.str_phosphokinases)))) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(StringCipher.getInstance().decryptedstr(getString(R.string.str_phosphokinases)), true).apply();
        }
    }
    
    private boolean checkPermissions() {
        boolean b = false;
        final ArrayList<String> permissions = new ArrayList<>();
        boolean forceShow = false;
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            forceShow = true;
        }
        permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (forceShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_portend)));
            builder.setMessage(StringCipher.getInstance().decryptedstr(getString(R.string.str_backfiring)));
            builder.setPositiveButton(StringCipher.getInstance().decryptedstr(getString(R.string.str_alimony)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MyWoodenwareEdited.this,
                            permissions.toArray(new String[]{}),
                            1);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(StringCipher.getInstance().decryptedstr(getString(R.string.str_ossifies)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setCancelable(false);
            builder.create().show();
        } else {
            b = true;
        }
        return b;
    }
    
    protected void onPause() {
        super.onPause();
        mIsStateAlreadySaved = true;
        if(adViewAdmob != null)
            adViewAdmob.pause();
    }
    
    protected void onResume() {
        super.onResume();
        if(adViewAdmob != null)
            adViewAdmob.resume();
        try{
            if(receiverPackageAdded != null && filter != null) {
                registerReceiver(receiverPackageAdded, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if(adViewAdmob != null)
            adViewAdmob.destroy();
        // The next screen registers its own receiver.
        if (mDownloadBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadBroadcastReceiver);
            mDownloadBroadcastReceiver = null;
        }
        if (receiverBanned != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverBanned);
        try {
            if (receiverPackageAdded != null && filter != null) unregisterReceiver(receiverPackageAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void onResumeFragments() {
        super.onResumeFragments();
        mIsStateAlreadySaved = false;
    }
    
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void checkUpdate() {
        new ConfigCheckTask(this).execute();
    }
    
    public void pageRequests(){
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            long lastRequest = pref.getLong(StringCipher.getInstance().decryptedstr(getString(R.string.str_treadles)), 0);
            if (secondsSince(lastRequest)>7200) {
                pref.edit().putLong(StringCipher.getInstance().decryptedstr(getString(R.string.str_treadles)), System.currentTimeMillis()).apply();
                new PrefetchTask().execute(StringCipher.getInstance().decryptedstr(getString(R.string.str_paranormals))+"com.obvelin.t3musicplayer");
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initializeAds() {
        initAdMob();
        initStartApp();
        switch(SharedValues.iAd) {
            case 1:
                showAdMob();
                showAdMobIntersitial();
                break;
            case 2:
                showStartApp();
                showStartAppIntersitial();
                break;
            default:
                showAdMob();
                break;
        }
    }
    
    private void initStartApp() {
        try {
            adPreferences = new AdPreferences()
                    .setLatitude(UserInfo.getInstance(this).lat)
                    .setLongitude(UserInfo.getInstance(this).lon);
            StartAppSDK.init(this, StringCipher.getInstance().decryptedstr(getString(R.string.str_chicer)), false);
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    private void initAdMob() {
        adViewAdmob = new AdView(this);
        adViewAdmob.setAdSize(AdSize.SMART_BANNER);
        adViewAdmob.setAdUnitId(getAdmobBannerId());
        adViewAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                showStartApp();
            }
        });
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
    }

    private String getAdmobBannerId() {
        String bannerId;
        try {
            bannerId = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(StringCipher.getInstance().decryptedstr(getString(R.string.str_raggedly)), StringCipher.getInstance().decryptedstr(getString(R.string.str_swaggie)));
        } catch (Exception e) {
            bannerId = StringCipher.getInstance().decryptedstr(getString(R.string.str_swaggie));
        }
        return bannerId;
    }

    private String getAdmobInterstitialId() {
        String bannerId;
        try {
            bannerId = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(StringCipher.getInstance().decryptedstr(getString(R.string.str_expatriations)), StringCipher.getInstance().decryptedstr(getString(R.string.str_crystallization)));
        } catch (Exception e) {
            bannerId = StringCipher.getInstance().decryptedstr(getString(R.string.str_crystallization));
        }
        return bannerId;
    }

    private boolean shouldDisplayInterstitial() {
        boolean b = secondsSince(getLastIntersitialTime())>INTERSTITIAL_EVERY_SECONDS;
        if(b) setLastIntersitialTime();
        return b;
    }

    private int secondsSince(long s) {
        return Math.round((System.currentTimeMillis()-s)/1000);
    }

    private long getLastIntersitialTime(){
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(StringCipher.getInstance().decryptedstr(getString(R.string.str_ripstop)), 0);
    }
    
    private void setLastIntersitialTime(){
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(StringCipher.getInstance().decryptedstr(getString(R.string.str_ripstop)), System.currentTimeMillis()).apply();
    }
    
    private void showStartApp() {
        try {
            Banner adViewStartapp;
            adViewStartapp = new Banner(this, adPreferences, new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                }

                @Override
                public void onClick(View view) {
                }
            });
            adLayout.removeAllViews();
            adLayout.addView(adViewStartapp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStartAppIntersitial() {
        try {
            StartAppAd.showAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAdMob() {
        adLayout.removeAllViews();
        adLayout.addView(adViewAdmob);
        adViewAdmob.loadAd(adRequest);
    }
    
    void showAdMobIntersitial() {
        interstitialAdmob = new InterstitialAd(this);
        interstitialAdmob.setAdUnitId(getAdmobInterstitialId());
        interstitialAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAdmob.isLoaded() && shouldDisplayInterstitial()) {
                    interstitialAdmob.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                showStartAppIntersitial();
            }
        });
        interstitialAdmob.loadAd(adRequest);
    }
    
    private void initializeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.view_skymen);
        setSupportActionBar(toolbar);
        final TabLayout tabs = (TabLayout) findViewById(R.id.v_diacidic);
        MyViewPagerAdapter mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.my_bdelliums);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabs.setTabsFromPagerAdapter(mViewPagerAdapter);
        adLayout = (LinearLayout) findViewById(R.id.custom_dominator);
        if (mDownloadBroadcastReceiver == null) {
            mDownloadBroadcastReceiver = new DownloadBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadBroadcastReceiver,
            new IntentFilter(SharedValues.strDownloadServiceYt3));
        }
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        if (UserInfo.getInstance(this).isTester) {
            return true;
        } else {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.v_caracara, menu);
            
            MenuItem share = menu.findItem(R.id.my_fountains);
            share.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_cinching)));
            
            MenuItem rateItem = menu.findItem(R.id.view_rearoused);
            rateItem.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_obtainers)));
            
            MenuItem facebook = menu.findItem(R.id.my_dipnetted);
            facebook.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_unwrap)));
            
            MenuItem twitter = menu.findItem(R.id.view_serpentinely);
            twitter.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_compacted)));
            
            MenuItem webpage = menu.findItem(R.id.custom_outbrawls);
            webpage.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_concupiscence)));
            
            MenuItem feedback = menu.findItem(R.id.view_aduncate);
            feedback.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_priestly)));
            
            MenuItem preferences = menu.findItem(R.id.custom_raunchiness);
            preferences.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_spectroscopically)));
            
            MenuItem version = menu.findItem(R.id.view_adducers);
            version.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_reroofs)) + " 1.81");
            return super.onCreateOptionsMenu(menu);
        }
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        if (UserInfo.getInstance(this).isTester) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.my_fountains:
                    shareAppDialog();
                    break;
                case R.id.view_rearoused:
                    AppRater.rateNow(this);
                    break;
                case R.id.my_dipnetted:
                    gotoFacebook();
                    break;
                case R.id.view_serpentinely:
                    gotoTwitter();
                    break;
                case R.id.custom_outbrawls:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SharedValues.str_link_to_yt3dl)));
                    break;
                case R.id.custom_raunchiness:
                    startActivity(new Intent(this, CustomCrispiness2.class));
                    break;
                case R.id.view_aduncate:
                    showFeedbackFragment();
                    break;
                case R.id.view_adducers:
                    showVersionDialog();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }
    }
    
    private void shareAppDialog() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType(SharedValues.str_for_mimetype_Text_Plain);
        String shareBody = StringCipher.getInstance().decryptedstr(getString(R.string.str_plannings));
        String shareSub = StringCipher.getInstance().decryptedstr(getString(R.string.str_permissible));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, shareSub);
        startActivity(Intent.createChooser(sharingIntent,StringCipher.getInstance().decryptedstr(getString(R.string.str_permissible))));
    }

    public void openSettings(final String title) {
        if (!mIsStateAlreadySaved) {
            Bundle args = new Bundle();
            args.putString(SharedValues.strTitle, title);
            DialogFragment fragment = (DialogFragment) Fragment.instantiate(this,
                    LyricsDialog.class.getName(), args);
            fragment.show(getSupportFragmentManager(), LyricsDialog.class.getName());
        }
    }
    
    private void showVersionDialog() {
        new ConvertersDialog(this);
    }
    
    private void showFeedbackFragment() {
        ServerStatusChecker.ServerStatusCheckerListener listener = 
        new ServerStatusChecker.ServerStatusCheckerListener() {
            @Override
            public void onCheckStarted() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyWoodenwareEdited.this);
                builder.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_soreness)));
                builder.setCancelable(false);
                mDialog = builder.create();
                mDialog.show();
            }
            @Override
            public void onServerOnline() {
                mDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackDialog feedback = new FeedbackDialog();
                        feedback.setCancelable(false);
                        getSupportFragmentManager().beginTransaction().add(feedback, null).commit();
                    }
                });
            }
            @Override
            public void onServerOffline() {
                mDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyWoodenwareEdited.this);
                builder.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_distensions)));
                builder.setMessage(StringCipher.getInstance().decryptedstr(getString(R.string.str_appellative)));
                builder.setCancelable(true);
                mDialog = builder.create();
                mDialog.show();
            }
        };
        ServerStatusChecker checker = new ServerStatusChecker(listener);
        checker.execute();
    }
    
    private void gotoTwitter() {
        Intent intent = null;
        try {
            getPackageManager().getPackageInfo(StringCipher.getInstance().decryptedstr(getString(R.string.str_sinology)), 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringCipher.getInstance().decryptedstr(getString(R.string.str_miffed)))); 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringCipher.getInstance().decryptedstr(getString(R.string.str_retooling)))); 
        }
        startActivity(intent);
    }

    private void gotoFacebook() {
        Intent intent;
        try {
            getPackageManager().getPackageInfo(StringCipher.getInstance().decryptedstr(getString(R.string.str_meningoencephalitides)), 0);
            intent = new Intent(Intent.ACTION_VIEW , Uri.parse(StringCipher.getInstance().decryptedstr(getString(R.string.str_deserved)))); 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW , Uri.parse(StringCipher.getInstance().decryptedstr(getString(R.string.str_vicarages)))); 
        }
        startActivity(intent);
    }
    
    private void onDownloadMp4Finished(Track download) {
        searchFragment.onDownloadMp4Finished(download);
        downloadFragment.onDownloadMp4Finished(download);
    }
    
    private void onDownloadMp3Finished(Track download) {
        searchFragment.onDownloadMp3Finished(download);
        downloadFragment.onDownloadMp3Finished(download);
    }

    private void onDownloadMp4Started(Track download) {
        searchFragment.onDownloadMp4Started(download);
        downloadFragment.onDownloadMp4Started(download);
    }

    private void onDownloadMp3Started(Track download) {
        searchFragment.onDownloadMp3Started(download);
        downloadFragment.onDownloadMp3Started(download);
    }

    private void onDownloadMp4Cancelled(Track download) {
        searchFragment.onDownloadMp4Cancelled(download);
        downloadFragment.onDownloadMp4Cancelled(download);
    }

    private void onDownloadMp3Cancelled(Track download) {
        searchFragment.onDownloadMp3Cancelled(download);
        downloadFragment.onDownloadMp3Cancelled(download);
    }

    private void onDownloadMp4Failed(Track download) {
        searchFragment.onDownloadMp4Failed(download);
        downloadFragment.onDownloadMp4Failed(download);
    }

    private void onDownloadMp3Failed(Track download) {
        searchFragment.onDownloadMp3Failed(download);
        downloadFragment.onDownloadMp3Failed(download);
    }

    private void onDownloadMp4Progress(int idx, int progress, String mbs) {
        searchFragment.onDownloadMp4Progress(idx, progress);
        downloadFragment.onDownloadMp4Progress(idx, progress, mbs);
    }

    private void onDownloadMp3Progress(int idx, int progress, String mbs) {
        searchFragment.onDownloadMp3Progress(idx, progress);
        downloadFragment.onDownloadMp3Progress(idx, progress, mbs);
    }

    private void onDownloadMp4Queued(Track download) {
        searchFragment.onDownloadMp4Queued(download);
        downloadFragment.onDownloadMp4Queued(download);
    }

    private void onDownloadMp3Queued(Track download) {
        searchFragment.onDownloadMp3Queued(download);
        downloadFragment.onDownloadMp3Queued(download);
    }

    public SearchFragment GetSearchFragment() {
        return searchFragment;
    }

    
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private final int count = 2;

        MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? searchFragment : downloadFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A screen made again gets back the fragments the pager saved: the fields follow them.
            Object item = super.instantiateItem(container, position);
            if (position == 0) searchFragment = (SearchFragment) item;
            else downloadFragment = (DownloadFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? SharedValues.str_searchs : SharedValues.str_downloads;
        }
    }
    
    class DownloadBroadcastReceiver extends BroadcastReceiver {
        private DownloadBroadcastReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra(SharedValues.strAction, 0);
            if(action == CustomRatersModified.SERVICE_DOWNLOAD_MP3_PROGRESS) {
                int progress = intent.getIntExtra(SharedValues.strProgress, 0);
                int idx = intent.getIntExtra(SharedValues.strIdx, 0);
                String mb = intent.getStringExtra(SharedValues.strMb);
                MyWoodenwareEdited.this.onDownloadMp3Progress(idx, progress, mb);
            } else if (action == CustomRatersModified.SERVICE_DOWNLOAD_MP4_PROGRESS) {
                int progress = intent.getIntExtra(SharedValues.strProgress, 0);
                int idx = intent.getIntExtra(SharedValues.strIdx, 0);
                String mb = intent.getStringExtra(SharedValues.strMb);
                MyWoodenwareEdited.this.onDownloadMp4Progress(idx, progress, mb);
            } else {
                Track t = (Track) intent.getSerializableExtra(SharedValues.strT);
                switch(action) {
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP3:
                        
                        MyWoodenwareEdited.this.onDownloadMp3Queued(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP4:
                        
                        MyWoodenwareEdited.this.onDownloadMp4Queued(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED:
                        
                        MyWoodenwareEdited.this.onDownloadMp3Finished(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP4_FINISHED:
                        
                        MyWoodenwareEdited.this.onDownloadMp4Finished(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP3_FAILED:
                        
                        MyWoodenwareEdited.this.onDownloadMp3Failed(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP4_FAILED:
                        
                        MyWoodenwareEdited.this.onDownloadMp4Failed(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP3_CANCELLED:
                        
                        MyWoodenwareEdited.this.onDownloadMp3Cancelled(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP4_CANCELLED:
                        
                        MyWoodenwareEdited.this.onDownloadMp4Cancelled(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP3_STARTED:
                        
                        MyWoodenwareEdited.this.onDownloadMp3Started(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_MP4_STARTED:
                        
                        MyWoodenwareEdited.this.onDownloadMp4Started(t);
                        break;
                    case CustomRatersModified.SERVICE_DOWNLOAD_STATUS_UPDATE:
                        
                        MyWoodenwareEdited.this.onDownloadConverterStatusChanged(t);
                        break;
                }
            }
        }
    }

    
    void setBannedState(JSONObject jsonObject){
        final JSONObject json = jsonObject;
        final File apkFile = new File(SharedValues.str_PathForDownloadYT3);
        
        ActivityFauteuilEdited.createBackupFile(this);
        
        Boolean isMarket = false;
        try {
            isMarket = jsonObject.getBoolean(SharedValues.strIsMarket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.my_slimmest);
            String updateName, updateMessage;
            try {
                updateName = StringEscapeUtils.unescapeJava(jsonObject.getString(StringCipher.getInstance().decryptedstr(getString(R.string.str_dehydrogenation))));
            } catch (JSONException e1) {
                updateName = StringCipher.getInstance().decryptedstr(getString(R.string.str_sensations)).replace(SharedValues.symBackSlash+SharedValues.symBackSlash+SharedValues.strN, SharedValues.symBackSlash+SharedValues.strN);
            }
            try {
                updateMessage = StringEscapeUtils.unescapeJava(jsonObject.getString(StringCipher.getInstance().decryptedstr(getString(R.string.str_nucleosome))));
            } catch (JSONException e1) {
                updateMessage = StringCipher.getInstance().decryptedstr(getString(R.string.str_chrysotile)).replace(SharedValues.symBackSlash+SharedValues.symBackSlash+SharedValues.strN, SharedValues.symBackSlash+SharedValues.strN);
            }
            
            ((TextView)findViewById(R.id.my_unstably)).setText(updateName);
            ((TextView)findViewById(R.id.view_beshadowed)).setText(updateMessage);
            ((TextView)findViewById(R.id.custom_lymphosarcoma)).setText(StringEscapeUtils.unescapeJava(StringCipher.getInstance().decryptedstr(getString(R.string.str_organa)).replace(SharedValues.symBackSlash+SharedValues.symBackSlash+SharedValues.strN, SharedValues.symBackSlash+SharedValues.strN)));
            btnDownload = (Button) findViewById(R.id.view_flamer);
            btnSettings = (Button) findViewById(R.id.custom_scrumptious);
            btnInstall = (Button) findViewById(R.id.custom_internode);
            btnReady = (Button) findViewById(R.id.my_cornfields); 
            progressbar = (ProgressBar) findViewById(R.id.custom_ingenues);
            btnDownload.setText(StringCipher.getInstance().decryptedstr(getString(R.string.str_battalion)));
            btnSettings.setText(StringEscapeUtils.unescapeJava(StringCipher.getInstance().decryptedstr(getString(R.string.str_orlop))));
            btnInstall.setText(StringCipher.getInstance().decryptedstr(getString(R.string.str_hateful)));
            btnReady.setText(StringCipher.getInstance().decryptedstr(getString(R.string.str_portative)));
            boolean unknownSources = false;
            try {
                unknownSources = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if(unknownSources) {
                findViewById(R.id.custom_lymphosarcoma).setVisibility(View.GONE);
                btnSettings.setVisibility(View.GONE);
            }
            receiverPackageAdded = new BroadcastReceiver(){
                        @Override
                        public void onReceive(Context c, Intent in) {
                            String packageField = in.getData().toString();
                            packageField = packageField.substring(packageField.indexOf(SharedValues.symColon)+1);
                            if (MyWoodenwareEdited.this.packageName.trim().equals(packageField.trim())) {
                                MyWoodenwareEdited.this.btnReady.setEnabled(true);
                                MyWoodenwareEdited.this.btnInstall.setEnabled(false);
                                MyWoodenwareEdited.this.unregisterReceiver(receiverPackageAdded);
                            }
                        }
            };
                
            if(isMarket) {
                progressbar.setVisibility(View.GONE);
                btnSettings.setVisibility(View.GONE);
                btnInstall.setVisibility(View.GONE);
                btnReady.setVisibility(View.GONE);
                findViewById(R.id.custom_lymphosarcoma).setVisibility(View.GONE);
                try {
                    ((TextView)findViewById(R.id.view_beshadowed)).setText(json.getString(SharedValues.strTx));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                btnDownload.setText(SharedValues.str_show_on_market);
                btnDownload.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        try {
                            String url = json.getString(SharedValues.strP);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    if ((apkFile).exists()){
                        PackageManager pm = getPackageManager();
                        PackageInfo pi = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),PackageManager.GET_ACTIVITIES);
                        // A broken download has no package.
                        String packageName = pi == null ? null : pi.packageName;
                        Object jsonPackageName = json.get(SharedValues.strPn);
                        if(jsonPackageName.equals(packageName)) {
                            currentBannedState = MainSpieringClass.DONE;    
                        } 
                    } 
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                
                setBannedState(currentBannedState);
                
                
                LocalBroadcastManager.getInstance(this).registerReceiver(receiverBanned = new bannedBroadcast(),
                new IntentFilter(SharedValues.strProgressBanned));
                btnDownload.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        setBannedState(7366);
                        Intent i = new Intent(MyWoodenwareEdited.this, MainSpieringClass.class);
                        startService(i);
                    }
                });
                btnSettings.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        startActivityForResult(i,0);
                    }
                });
                btnInstall.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        PackageManager pm = getPackageManager();
                        PackageInfo pi = pm.getPackageArchiveInfo(SharedValues.str_PathForDownloadYT3, PackageManager.GET_ACTIVITIES);
                        packageName = pi.packageName;
                        filter = new IntentFilter();
                        filter.addAction(StringCipher.getInstance().decryptedstr(getString(R.string.str_erosivenesses)));
                        filter.addDataScheme(SharedValues.strPackage);
                        registerReceiver(receiverPackageAdded, filter);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                Uri uri = FileProvider.getUriForFile(MyWoodenwareEdited.this,
                                "com.obvelin.t3musicplayer"+SharedValues.str_suffix_provider, apkFile);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(apkFile), StringCipher.getInstance().decryptedstr(getString(R.string.str_irresolution)));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                btnReady.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        startActivity(intent);
                        finish();
                    }
                });
                if(json.has(StringCipher.getInstance().decryptedstr(getString(R.string.str_distance)))) {
                    try {
                        // The installed app is the one Ready opens.
                        packageName = json.getString(StringCipher.getInstance().decryptedstr(getString(R.string.str_distance)));
                        btnReady.setEnabled(appInstalledOrNot(packageName));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
    }
    
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                app_installed = false;
        }
        return app_installed ;
    }
    
    private void setBannedState(int progress) {
        switch(progress) {
            case 0:
            case MainSpieringClass.FAILED:
                btnDownload.setEnabled(true);
                btnSettings.setEnabled(true);
                btnInstall.setEnabled(false);
                btnReady.setEnabled(false);
                progressbar.setProgress(0);
                break;
            case 7366:
                btnDownload.setEnabled(false);
                btnSettings.setEnabled(true);
                btnInstall.setEnabled(false);
                btnReady.setEnabled(false);
                progressbar.setProgress(0);
                break;
            case MainSpieringClass.DONE:
                btnDownload.setEnabled(false);
                btnSettings.setEnabled(true);
                btnInstall.setEnabled(true);
                btnReady.setEnabled(false);
                progressbar.setProgress(progressbar.getMax());
                break;
        }
    }
    
    private class bannedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int action = bundle.getInt(SharedValues.strAction);
            currentBannedState = action;
            if(action == MainSpieringClass.PROGRESS) {
                int progress = bundle.getInt(SharedValues.strProgress);
                MyWoodenwareEdited.this.progressbar.setProgress(progress);
            } else {
                setBannedState(action);
            }
        }
    }
    
    
    private void onDownloadConverterStatusChanged(Track download) {
        searchFragment.onDownloadConverterStatusChanged(download);
    }
}
