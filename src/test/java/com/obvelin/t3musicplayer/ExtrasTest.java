/*
 * Robolectric tests for features around the downloader's search screen: lyrics, feedback, the
 * converter-order dialog, the CustomCrispiness2 settings activity, colour palette, download folder
 * choice, clearing recent searches, the screen driven by the updater JSON, and the options menu.
 * Most tests start the downloader through DownloaderHost and act through views, menu ids or
 * preference click listeners. They then assert on SharedValues fields, default shared preferences,
 * toasts, dialogs or started intents. The host's server fields (updater, down, lastForm) are set
 * or read around those actions.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    private DownloaderHost host;

    @Before
    public void setUp() throws Exception {
        host = new DownloaderHost();
    }

    /**
     * Searches for a query that must give exactly one row and clicks that row's lyrics button. It
     * then finds the LyricsDialog fragment by its class-name tag and returns the view with id. If
     * no fragment was added under that tag, lyrics is null and the lookup throws.
     */
    private TextView lyricsOf(MyWoodenwareEdited downloader, String query, int id) throws Exception {
        downloader.GetSearchFragment().search(query);
        RecyclerView results = DownloaderHost.results(downloader);
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() == 1);
        PlayerHost.idle();
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_delusionary).performClick();
        PlayerHost.idle();
        DialogFragment lyrics = (DialogFragment) downloader.getSupportFragmentManager()
                .findFragmentByTag(LyricsDialog.class.getName());
        return (TextView) lyrics.getView().findViewById(id);
    }

    @Test
    public void lyricsAreFoundForATitleWithBracketsAndFeatAndAMissingOneSaysSo() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        TextView lyrics = lyricsOf(downloader, "rapper", R.id.custom_primatologies);
        // Lyrics arrive asynchronously, so the text is polled until non-empty before it is
        // compared.
        PlayerHost.waitFor(() -> lyrics.getText().length() > 0);
        assertEquals("Beat goes on\nAll night long\n\n", lyrics.getText().toString());

        // A fresh start for the second search. The desert row has no lyrics, so the title view
        // ends up showing the not-found text.
        TextView title = lyricsOf(host.start(), "desert", R.id.v_nonchauvinists);
        PlayerHost.waitFor(() -> "str_avocados".equals(title.getText().toString()));
    }

    @Test
    public void feedbackIsSentWhenTheServerIsUpAndAnEmptyTextIsRefused() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        shadowOf(downloader).clickMenuItem(R.id.view_aduncate);
        // getFragments is checked for null before it is streamed, and the wait lasts until a
        // FeedbackDialog has been added.
        PlayerHost.waitFor(() -> downloader.getSupportFragmentManager().getFragments() != null
                && downloader.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeedbackDialog));
        FeedbackDialog feedback = (FeedbackDialog) downloader.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeedbackDialog).findFirst().get();
        AlertDialog dialog = (AlertDialog) feedback.getDialog();
        Button send = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // With an empty text field, send leaves the dialog showing and sets an error on the field.
        send.performClick();
        assertTrue("refused", dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.feedback_text)).getError());

        ((EditText) dialog.findViewById(R.id.feedback_text)).setText("Great app");
        send.performClick();
        PlayerHost.waitFor(() -> "Thanks for your Search feedback".equals(ShadowToast.getTextOfLatestToast()));
        // lastForm records the form the server received; its "text" field must hold what was
        // typed.
        assertEquals("Great app", host.server.lastForm.get("text"));
    }

    @Test
    public void feedbackWhileTheServerIsDownShowsTheOfflineDialog() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        // The server goes down only after start, so startup succeeds and only the feedback request
        // meets the down server.
        host.server.down = true;
        shadowOf(downloader).clickMenuItem(R.id.view_aduncate);
        PlayerHost.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView message = latest == null ? null : (TextView) latest.findViewById(android.R.id.message);
            return latest.isShowing() && message != null && "str_appellative".equals(message.getText().toString());
        });
    }

    @Test
    public void draggingAnEngineReordersAndSavesTheOrderKeepingTheEmptySlotLast() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        DownloaderHost.menu(downloader).performIdentifierAction(R.id.view_adducers, 0);
        PlayerHost.idle();
        // In the dialog's container, child 1 is the draggable engine list and child 2 the update
        // button.
        ViewGroup container = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.my_outfawn);
        DragNDropListView list = (DragNDropListView) container.getChildAt(1);
        Button update = (Button) container.getChildAt(2);
        assertTrue("the update button keeps its room on a small screen", update.getHeight() > 0);
        PlayerHost.tapAt(update);
        // The button text changes once the update tap has been handled.
        PlayerHost.waitFor(() -> "str_noncolor".equals(update.getText().toString()));

        // Fewer than five rows fit, so the drags below must hold at an edge to scroll.
        assertTrue("the list scrolls on the small screen", list.getLastVisiblePosition() < 4);
        // Moving row 2 to the top turns the starting order [1, 2, 3, 4, 0] into [3, 1, 2, 4, 0].
        // The order is saved under "str_heronries" as the numbers joined with ", ".
        drag(list, 2, 0);
        assertEquals("[3, 1, 2, 4, 0]", Arrays.toString(SharedValues.converterOrder));
        assertEquals("3, 1, 2, 4, 0", PreferenceManager.getDefaultSharedPreferences(downloader).getString("str_heronries", null));

        // Dropping the first engine onto the last slot, which holds 0, places it just before that
        // slot: [1, 2, 4, 3, 0]. A toast is shown.
        drag(list, 0, 4);
        assertEquals("the empty slot stays last", "[1, 2, 4, 3, 0]", Arrays.toString(SharedValues.converterOrder));
        assertEquals("str_performatory", ShadowToast.getTextOfLatestToast());
    }

    /** A finger drag through the window from one row's name to another's, held at an edge until that row shows. */
    private static void drag(ListView list, int from, int to) {
        PlayerHost.idle();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // getChildAt counts only visible children, so adapter positions are shifted by the first
        // visible position.
        View root = list.getRootView(), start = list.getChildAt(from - list.getFirstVisiblePosition());
        // x sits 20 px inside the list's left edge and y at the starting row's vertical centre,
        // both in window coordinates.
        float x = at[0] + 20, y = at[1] + start.getTop() + start.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step < 200; step++) {
            View row = list.getChildAt(to - list.getFirstVisiblePosition());
            // The goal is the target row's centre once it is visible. Until then it is 1 px below
            // the list top when moving up or 1 px above the bottom when moving down, and holding
            // there makes the list scroll.
            float goal = at[1] + (row != null ? row.getTop() + row.getHeight() / 2f : to < from ? 1 : list.getHeight() - 1);
            // The drag ends early once the target row is visible and y is within 1 px of its
            // centre.
            if (row != null && Math.abs(goal - y) < 1) break;
            // Each move goes at most 10 px toward the goal, with events 16 ms apart. The loop is
            // capped at 199 moves.
            y += Math.max(-10, Math.min(10, goal - y));
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last position, 4000 ms after the press.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 4000, MotionEvent.ACTION_UP, x, y, 0));
        PlayerHost.idle();
    }

    private CustomCrispiness2 settings() {
        ((ActivityFauteuilEdited) host.app).preloadAllVariables();
        return Robolectric.buildActivity(CustomCrispiness2.class).setup().get();
    }

    @Test
    public void eachSettingsCheckboxUpdatesItsOption() {
        CustomCrispiness2 settings = settings();
        // The six keys match, in order, the six options asserted below. Each pass commits every
        // key and checks every option. Running true then false means an option that never follows
        // its key fails one of the passes.
        String[] keys = {"str_destructivities", "str_mainstreamed", "str_bilges", "str_doux", "str_reductors", "str_rundlets"};
        for (boolean on : new boolean[]{true, false}) {
            for (String key : keys) PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean(key, on).commit();
            assertEquals(on, SharedValues.option_suggestions);
            assertEquals(on, SharedValues.option_hd_general);
            assertEquals(on, SharedValues.option_hd_mobile);
            assertEquals(on, SharedValues.option_add_thumbs);
            assertEquals(on, SharedValues.option_use_color_palette);
            assertEquals(on, SharedValues.option_status);
        }
    }

    @Test
    public void theColourPaletteOptionColoursEachResultFromItsThumbnail() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        // The palette option is turned on before the search, so the row's card colour is set from
        // its thumbnail and moves away from white.
        SharedValues.option_use_color_palette = true;
        downloader.GetSearchFragment().search("winter");
        RecyclerView results = DownloaderHost.results(downloader);
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() == 1);
        PlayerHost.waitFor(() -> ((CardView) results.findViewHolderForAdapterPosition(0).itemView)
                .getCardBackgroundColor().getDefaultColor() != Color.WHITE);
    }

    @Test
    public void aWritableDownloadFolderIsTakenAndAnUnwritableOneRefused() throws Exception {
        CustomCrispiness2 settings = settings();
        // Preference 0 of category 1 is the download folder. Clicking it starts a picker for a
        // result, and the result is fed back through receiveResult.
        Preference folder = ((PreferenceCategory) settings.getPreferenceScreen().getPreference(1)).getPreference(0);
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        File chosen = new File(settings.getFilesDir(), "Chosen");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(chosen.getPath(), SharedValues.str_PathForDownloads);
        assertEquals(chosen.getPath(), folder.getSummary());

        File plainFile = new File(settings.getFilesDir(), "plain");
        assertTrue(plainFile.createNewFile());
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // "sub" under a plain file cannot be a writable directory. The stored path stays at
        // "Chosen" and a dialog explains the refusal.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(plainFile, "sub"))));
        assertEquals(chosen.getPath(), SharedValues.str_PathForDownloads);
        assertEquals("str_dispensatories", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void clearHistoryEmptiesTheRecentSearches() throws Exception {
        CustomCrispiness2 settings = settings();
        Robolectric.setupContentProvider(FragmentFleysClass.class, FragmentFleysClass.AUTHORITY);
        new SearchRecentSuggestions(settings, FragmentFleysClass.AUTHORITY, 1).saveRecentQuery("old search", null);
        Uri recent = Uri.parse("content://" + FragmentFleysClass.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        SharedValues.option_suggestions = true;
        // One saved query plus the fixed entries gives 6 rows. After clearing, 5 remain, so only
        // the recent query is removed.
        PlayerHost.waitFor(() -> count(recent) == 6);
        Preference clear = settings.getPreferenceScreen().findPreference("str_newness");
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        PlayerHost.waitFor(() -> count(recent) == 5);
    }

    /**
     * Counts the rows returned for empty input, using the same selection form as the suggestion
     * tests, and closes the cursor.
     */
    private int count(Uri recent) {
        Cursor cursor = host.app.getContentResolver().query(recent, null, " ?", new String[]{""}, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void theBannedStateDownloadsTheReplacementAndEnablesInstall() throws Exception {
        // The updater JSON names a replacement package for the screen to offer.
        host.server.updater = new JSONObject().put("t", 2).put("ad", 0).put("pn", "com.other.player").put("isMarket", false)
                .put("str_distance", "com.other.player");
        // A short non-package file is placed at the download path first, so the install button
        // must stay disabled until a real download replaces it.
        File broken = new File(SharedValues.str_PathForDownloadYT3);
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "cut short".getBytes());
        MyWoodenwareEdited downloader = host.start();
        Button download = (Button) downloader.findViewById(R.id.view_flamer);
        Button install = (Button) downloader.findViewById(R.id.custom_internode);
        assertFalse(install.isEnabled());
        PlayerHost.tap(download);
        // The download button disables itself as soon as it is tapped.
        assertFalse(download.isEnabled());
        // Runs the service the download tap started; the install button is enabled once that
        // download completes.
        new PlayerHost().runServices();
        PlayerHost.waitFor(install::isEnabled);

        PlayerHost.tap(install);
        Intent installer = shadowOf(downloader).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.other.player", downloader.getPackageManager()
                .getPackageArchiveInfo(SharedValues.str_PathForDownloadYT3, 0).packageName);

        // Registering the package with a launcher activity makes the restarted screen enable the
        // ready button. Tapping ready starts that activity.
        ComponentName installed = new ComponentName("com.other.player", "com.other.player.Main");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.other.player";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(host.app.getPackageManager()).installPackage(app);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        MyWoodenwareEdited again = host.start();
        Button ready = (Button) again.findViewById(R.id.my_cornfields);
        assertTrue(ready.isEnabled());
        PlayerHost.tap(ready);
        assertEquals("Ready opens the installed app", installed, shadowOf(again).getNextStartedActivity().getComponent());
    }

    @Test
    public void theMenuOpensShareRateWebPageSettingsAndVersion() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        Menu menu = DownloaderHost.menu(downloader);
        // Each menu id starts its own intent: a chooser for share, a market: URI for rate,
        // SharedValues.str_link_to_yt3dl for the web page, CustomCrispiness2 for settings, and a
        // dialog for the engine and version item.
        assertTrue(menu.performIdentifierAction(R.id.my_fountains, 0));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(downloader).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.view_rearoused, 0);
        assertEquals("market", shadowOf(downloader).getNextStartedActivity().getData().getScheme());
        menu.performIdentifierAction(R.id.custom_outbrawls, 0);
        assertEquals(Uri.parse(SharedValues.str_link_to_yt3dl), shadowOf(downloader).getNextStartedActivity().getData());
        menu.performIdentifierAction(R.id.custom_raunchiness, 0);
        assertEquals(CustomCrispiness2.class.getName(), shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.view_adducers, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
