/*
 * Builds a settings screen in code, filling the three categories loaded from an XML preference
 * resource with checkboxes and clickable actions. Titles, summaries and keys come from string
 * resources passed through StringCipher, and onSharedPreferenceChanged copies each checkbox value
 * into SharedValues. Choosing a download folder goes through FilePickerActivity: showFolderPicker
 * starts it, onActivityResult passes each returned path to handleDirectoryChoice, and that method
 * stores a writable path. Removing older apps is a loop through preferences: onCreate keeps the
 * installed packages from a stored list in un, and each click uninstalls one package. Its
 * REQUEST_UNINSTALL result then prunes the list and the stored copy. Backup and restore are handed
 * to ActivityFauteuilEdited.
 */
package com.obvelin.t3musicplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen built in code on top of the three categories from the XML layout. Each checkbox
 * change is copied into a static option field on SharedValues, so other screens see it
 * without rereading preferences.
 */
public class CustomCrispiness2 extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as fields because their summaries are rewritten later, from onActivityResult and
     * handleDirectoryChoice.
     */
    private Preference pDownloadFolder, pUninstallOlderApps;
    /**
     * The two request codes let onActivityResult tell a folder-picker result from an uninstall
     * result.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private static final int REQUEST_UNINSTALL = 1;

    /**
     * Default preferences holding the checkbox values, the stored list of older packages and the
     * package name of a pending uninstall.
     */
    private SharedPreferences pref;

    /**
     * Filled in onCreate with only the stored packages that are still installed. A click
     * uninstalls entry 0, and an entry is removed only after its uninstall is confirmed.
     */
    private final ArrayList<String> un=new ArrayList<>(); // Candidates for uninstall

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource's root must hold at least three PreferenceCategory items, because indexes
        // 0, 1 and 2 are fetched and cast below.
        addPreferencesFromResource(R.xml.view_palisading);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered so a checkbox change is mirrored into SharedValues as soon as it is
        // written.
        pref.registerOnSharedPreferenceChangeListener(this);

        // The screen is captured before the preferences are added and set again at the end of
        // onCreate.
        PreferenceScreen screen = getPreferenceScreen();

        // =============                    ==============
        // ============= Settings for Search ==============
        // =============                   ==============
        PreferenceCategory cSearch = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(0);
        // This title comes from a SharedValues field rather than from a string resource.
        cSearch.setTitle(SharedValues.str_searchs);

        // =============                    ==============
        // ============= Settings for Download ==============
        // =============                    ==============
        PreferenceCategory cDownload = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(1);
        cDownload.setTitle(SharedValues.str_downloads);

        // =============                    ==============
        // ============= Settings for Others ==============
        // =============                   ==============
        PreferenceCategory cOther = (PreferenceCategory) getPreferenceScreen().getRootAdapter().getItem(2);
        // The same getString plus decryptedstr pattern produces every title, summary and key that
        // follows.
        cOther.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_enhanced)));


        // ===== Start Category Search =====

        // * Search suggestions
        final CheckBoxPreference cSuggestions = new CheckBoxPreference(this);
        cSuggestions.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_stoppered)));
        cSuggestions.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_auctioneers)));
        cSuggestions.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_destructivities)));
        // Shown checked when no value is yet stored under this key.
        cSuggestions.setDefaultValue(true);


        // * Download Use HD for general network
        final CheckBoxPreference cHDinWifi = new CheckBoxPreference(this);
        cHDinWifi.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_renamed)));
        cHDinWifi.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_beflags)));
        cHDinWifi.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_mainstreamed)));
        // Although declared here, this checkbox is added to the download category below.
        cHDinWifi.setDefaultValue(true);
        // ===== Close Category Search =====


        // ===== Start Category Downloads =====

        // * Download Use HD for mobile network
        final CheckBoxPreference cHDinMobile = new CheckBoxPreference(this);
        cHDinMobile.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_fibronectin)));
        cHDinMobile.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_varicoceles)));
        cHDinMobile.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_bilges)));
        // Starts unchecked when no value is stored.
        cHDinMobile.setDefaultValue(false);

        // * Album Images
        final CheckBoxPreference cAlbumImages = new CheckBoxPreference(this);
        cAlbumImages.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_unalluring)));
        cAlbumImages.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_programmer)));
        cAlbumImages.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_doux)));
        cAlbumImages.setDefaultValue(false);

        // * Use Color palette
        final CheckBoxPreference cColorPalette = new CheckBoxPreference(this);
        cColorPalette.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_eulogiae)));
        cColorPalette.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_raftered)));
        cColorPalette.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_reductors)));
        cColorPalette.setDefaultValue(false);

        // * Converters
        Preference pConverters = new Preference(this);
        pConverters.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_cingulum)));
        pConverters.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_hairstreaks)));
        pConverters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each click builds a new ConvertersDialog for this activity, and returning true
                // marks the click as handled.
                new ConvertersDialog(CustomCrispiness2.this);
                return true;
            }

        });

        // * Select Downloads folder
        pDownloadFolder = new Preference(this);
        pDownloadFolder.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_featherbedded)));
        // Reads the folder saved by handleDirectoryChoice and falls back to the current
        // SharedValues.str_PathForDownloads when nothing is saved.
        String strDownloadFolder = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(SharedValues.strPref_downloads_folder, SharedValues.str_PathForDownloads);
        pDownloadFolder.setSummary(strDownloadFolder);
        pDownloadFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker's result arrives in onActivityResult under REQUEST_DIRECTORY.
                showFolderPicker();
                return true;
            }

        });

        // * Download status info
        CheckBoxPreference cStatus = new CheckBoxPreference(this);
        cStatus.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_scalare)));
        cStatus.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_gunslingers)));
        // No default value is set, so the checkbox reads as unchecked until the user changes it.
        cStatus.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_rundlets)));
        // ===== Close Category Downloads =====



        // ===== Start Category Others =====


        // * Clear the recent search history
        final Preference pClearHistory = new Preference(this);
        pClearHistory.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_multidivisional)));
        pClearHistory.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_newness)));
        pClearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The authority string selects which recent-suggestions store is cleared, so it
                // must match the authority the search provider uses.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(CustomCrispiness2.this, "com.obvelin.t3musicplayer.FragmentFleysClass", 1);
                suggestions.clearHistory();

                try {
                    // The message goes through stripCDATA before HTML rendering. The try keeps a
                    // failure here from skipping the return that marks the click handled.
                    Snackbar.make(getListView(), Html.fromHtml(ActivityFauteuilEdited.stripCDATA(StringCipher.getInstance().decryptedstr(getString(R.string.str_lasciviously)))), Snackbar.LENGTH_SHORT).show();
                } catch(Exception ex) {ex.printStackTrace();}
                return true;
            }
        });

        // * Create Backup file
        final Preference pCreateBackup = new Preference(this);
        pCreateBackup.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_unappealing)));
        pCreateBackup.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_nonexistence)));
        pCreateBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // An existing file at the backup path makes the user confirm first; otherwise the
                // backup is created at once and a toast is shown.
                File f = new File(SharedValues.str_PathForYT3Config);
                if (f.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomCrispiness2.this);
                    builder.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_hisser)));
                    builder.setMessage(StringCipher.getInstance().decryptedstr(getString(R.string.str_ptosis)));
                    // A null listener means the negative button only dismisses the dialog.
                    builder.setNegativeButton(StringCipher.getInstance().decryptedstr(getString(R.string.str_hydrometeorologies)), null);
                    builder.setPositiveButton(StringCipher.getInstance().decryptedstr(getString(R.string.str_clarinettists)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityFauteuilEdited.createBackupFile(CustomCrispiness2.this);
                                }
                            });
                    builder.show();
                } else {
                    ActivityFauteuilEdited.createBackupFile(CustomCrispiness2.this);
                    Toast.makeText(CustomCrispiness2.this, StringCipher.getInstance().decryptedstr(getString(R.string.str_richweeds)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // * Restore from Backup file
        final Preference pRestoreFromBackup = new Preference(this);
        pRestoreFromBackup.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_milkwoods)));
        pRestoreFromBackup.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_puffiest)));
        pRestoreFromBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                File f = new File(SharedValues.str_PathForYT3Config);
                // A restore is attempted only when the backup file exists; otherwise only a toast
                // is shown.
                if (f.exists()) {
                    ActivityFauteuilEdited.restoreFromBackupFile(CustomCrispiness2.this);
                } else {
                    Toast.makeText(CustomCrispiness2.this, StringCipher.getInstance().decryptedstr(getString(R.string.str_topsail)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // * Uninstall older apps from T3 if available
        pUninstallOlderApps = new Preference(this);
        pUninstallOlderApps.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_recreational)));
        pUninstallOlderApps.setKey(StringCipher.getInstance().decryptedstr(getString(R.string.str_generating)));
        // Any exception while reading or checking the list stops the loop, and un keeps whatever
        // was added before the failure.
        try {
            String olderApps = pref.getString(StringCipher.getInstance().decryptedstr(getString(R.string.str_lithiasis)), "");
            // String.split drops trailing empty strings, so the trailing separator written in
            // onActivityResult adds no extra entry. An empty stored value still yields one empty
            // string, which is checked like any name.
            String[] olderAppPNs = olderApps.split(SharedValues.symComma);

            for (String pn : olderAppPNs) {
                if (appInstalledOrNot(pn)) {
                    un.add(pn);
                }
            }
        } catch(Exception ex) {ex.printStackTrace();}

        // The count is appended straight to the text, so two remaining candidates give the text
        // followed by 2.
        pUninstallOlderApps.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_forworn)) + un.size());
        pUninstallOlderApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Only the first candidate is uninstalled per click; the next one becomes entry 0
                // after its predecessor is confirmed gone.
                if (un.size() == 0){
                    Snackbar.make(getListView(), Html.fromHtml(ActivityFauteuilEdited.stripCDATA(StringCipher.getInstance().decryptedstr(getString(R.string.str_democratizations)))), Snackbar.LENGTH_SHORT).show();
                } else {
                    String pnToUninstall = un.get(0);
                    uninstallApplication(CustomCrispiness2.this, pnToUninstall);
                }

                return true;
            }
        });

        // ===== Close Category Others =====

        cSearch.addPreference(cSuggestions);
        cSearch.addPreference(cColorPalette);

        cDownload.addPreference(pDownloadFolder);
        cDownload.addPreference(cStatus);
        cDownload.addPreference(cHDinWifi);
        cDownload.addPreference(cHDinMobile);
        cDownload.addPreference(cAlbumImages);
        cDownload.addPreference(pConverters);

        cOther.addPreference(pCreateBackup);
        cOther.addPreference(pRestoreFromBackup);
        cOther.addPreference(pClearHistory);
        cOther.addPreference(pUninstallOlderApps);

        // Setting the captured screen again makes the list show the preferences added above.
        setPreferenceScreen(screen);

    }

    /**
     * Opens the picker in single-selection directory mode with folder creation allowed, starting
     * at the current download path.
     */
    private void showFolderPicker() {
        Intent i = new Intent(this, FilePickerActivity.class);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

        // Configure initial directory by specifying a String.
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, SharedValues.str_PathForDownloads);
        startActivityForResult(i, REQUEST_DIRECTORY);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled picker is ignored, while the uninstall branch below runs whatever the result
        // code is.
        if ((requestCode == REQUEST_DIRECTORY) && (resultCode == Activity.RESULT_OK)) {
            // With multiple paths, each one is passed to handleDirectoryChoice in turn, so the
            // last writable path ends up stored. API 16 and later read them from ClipData; older
            // versions read the EXTRA_PATHS list.
            if (data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                // For JellyBean and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            handleDirectoryChoice(uri.getPath());
                        }
                    }
                }
                // For Ice Cream Sandwich
                else {
                    ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);

                    if (paths != null) {
                        for (String path: paths) {
                            Uri uri = Uri.parse(path);
                            handleDirectoryChoice(uri.getPath());
                        }
                    }
                }
            } else {
                // In single mode the chosen folder is the result Intent's data URI, reduced to its
                // path.
                Uri uri = data.getData();
                handleDirectoryChoice(uri.getPath());
            }
        } else if (requestCode == REQUEST_UNINSTALL) {
            // The name saved by uninstallApplication is read back and then removed at once, so a
            // later result cannot act on it again.
            String requestedPackageName = pref.getString(StringCipher.getInstance().decryptedstr(getString(R.string.str_infatuates)), "");
            if (!requestedPackageName.equals("")) {
                pref.edit().remove(StringCipher.getInstance().decryptedstr(getString(R.string.str_infatuates))).apply();
                // Success is judged by the package no longer being found, not by the result code.
                boolean isOk = !appInstalledOrNot(requestedPackageName);
                if (isOk) {
                    un.remove(requestedPackageName);
                    // The remaining list is rebuilt with a separator after every entry. For un
                    // holding a and b, the stored value is a, separator, b, separator.
                    StringBuilder temp = new StringBuilder();
                    for (String pn : un) {
                        temp.append(pn).append(SharedValues.symComma);
                    }
                    pref.edit().putString(StringCipher.getInstance().decryptedstr(getString(R.string.str_lithiasis)), temp.toString()).apply();

                    pUninstallOlderApps.setSummary(StringCipher.getInstance().decryptedstr(getString(R.string.str_forworn)) + un.size());
                }
            }
        }
    }

    /**
     * Only a writable path is accepted, and it updates the SharedValues field, the saved
     * preference and the summary together. A rejected path only shows a dialog whose OK button
     * dismisses it, and nothing is saved.
     */
    private void handleDirectoryChoice(String newFolder) {

        boolean writeable = ActivityFauteuilEdited.isPathWritable(this, newFolder);

        if (writeable) {
            SharedValues.str_PathForDownloads = newFolder;
            android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString(SharedValues.strPref_downloads_folder, SharedValues.str_PathForDownloads).apply();
            pDownloadFolder.setSummary(newFolder);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_afebrile)));
            builder.setMessage(StringCipher.getInstance().decryptedstr(getString(R.string.str_dispensatories)));
            builder.setPositiveButton(getString(android.R.string.ok), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Fires for any key written to the default preferences, including the older-app list and the
     * pending-uninstall name.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // The keys are decrypted the same way as in the setKey calls in onCreate, so the two must
        // change together or updates stop reaching SharedValues. Keys not listed here, such
        // as the download folder, are ignored.
        if (key.equals(StringCipher.getInstance().decryptedstr(getString(R.string.str_destructivities)))) {
            SharedValues.option_suggestions = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(StringCipher.getInstance().decryptedstr(getString(R.string.str_mainstreamed)))) {
            SharedValues.option_hd_general = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(StringCipher.getInstance().decryptedstr(getString(R.string.str_bilges)))) {
            SharedValues.option_hd_mobile = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(StringCipher.getInstance().decryptedstr(getString(R.string.str_doux)))) {
            SharedValues.option_add_thumbs = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(StringCipher.getInstance().decryptedstr(getString(R.string.str_reductors)))) {
            SharedValues.option_use_color_palette = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(StringCipher.getInstance().decryptedstr(getString(R.string.str_rundlets)))) {
            // Unlike the other options, this one falls back to false when the key is missing.
            SharedValues.option_status = sharedPreferences.getBoolean(key, false);
        }

    }

    /**
     * Returns true when getPackageInfo finds the package and false on NameNotFoundException. The
     * returned info is never used.
     */
    private boolean appInstalledOrNot(String packageName) {

        PackageManager pm = getPackageManager();
        try {
            @SuppressWarnings("unused") PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void uninstallApplication(Activity activity, String pn){
        // The URI is SharedValues.strPackage, then symColon, then the package name, which the
        // ACTION_DELETE intent uses to pick the target package.
        Uri packageUri = Uri.parse(SharedValues.strPackage + SharedValues.symColon + pn);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

        // The name is saved in preferences before launching, so onActivityResult can still tell
        // which package was targeted if the activity is recreated in the meantime.
        pref.edit().putString(StringCipher.getInstance().decryptedstr(getString(R.string.str_infatuates)), pn).apply();
        // The result is delivered to the given activity under REQUEST_UNINSTALL; the only caller
        // passes this activity.
        activity.startActivityForResult(uninstallIntent, REQUEST_UNINSTALL);
    }
}
