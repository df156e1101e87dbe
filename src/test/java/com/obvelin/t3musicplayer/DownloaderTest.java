/*
 * Robolectric tests that start the downloader activity through DownloaderHost and check what its
 * search screen lists. Each test runs a query, an intent or a suggestion tap, then polls with
 * PlayerHost.waitFor until the results adapter reaches an expected count or a row shows an
 * expected text. The host's server holds a refusedKeys set that steers which answers the search
 * code gets. Tests add to it and clear it between steps, so the order of those calls inside a test
 * decides each outcome. A fresh host is made for every test.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewRootImpl;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * Key names the host's server can be told to refuse. Adding all of them to refusedKeys leaves
     * no accepted key, which the tests use to reach the mobile-page path.
     */
    private static final String[] KEYS = {"str_amenorrhea", "str_nurseryman", "str_sacramentalists",
            "str_cantankerousness", "str_alienness", "str_enplaned", "str_interdental"};
    private DownloaderHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test, so refusedKeys, updater and other server state never carry over
        // from an earlier test.
        host = new DownloaderHost();
    }

    /**
     * Sends the query through the search fragment and blocks until the shared results list holds
     * exactly expected items. It returns that list so callers can read its rows.
     */
    private static RecyclerView searched(MyWoodenwareEdited downloader, String query, int expected) throws Exception {
        downloader.GetSearchFragment().search(query);
        RecyclerView results = DownloaderHost.results(downloader);
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() == expected);
        return results;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Idles first so pending layout has bound the view holders.
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // position must be on screen.
        PlayerHost.idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startRoutesToTheDownloaderAndTheConfigTurnsTesterModeOff() throws Exception {
        // Started with no intent. The asserts check the state the startup config leaves behind:
        // tester mode off and the mp4 button flag on.
        MyWoodenwareEdited downloader = host.start();
        assertFalse(UserInfo.getInstance(downloader).isTester);
        assertTrue(SharedValues.isMp4ButtonEnabled);
    }

    @Test
    public void typedAndPredefinedSearchesListTheirResultsAndTheInfoLoaderFillsThem() throws Exception {
        // The controller is kept because the test later calls recreate and newIntent on it.
        ActivityController<MyWoodenwareEdited> screen = host.start(new Intent(Intent.ACTION_MAIN));
        MyWoodenwareEdited downloader = screen.get();
        RecyclerView results = searched(downloader, "winter", 1);
        assertEquals("Winter Song", text(results, 0, R.id.m_bluejacks));
        // The duration is filled in later by the info loader, so it is polled instead of asserted
        // at once. The "3000" field is read only after the duration has arrived.
        PlayerHost.waitFor(() -> "02:14".equals(text(results, 0, R.id.v_radiation)));
        assertEquals("3000", text(results, 0, R.id.v_arthroses));

        // The predefined hip-hop constant is passed as an ordinary query and yields five rows.
        RecyclerView popular = searched(downloader, SharedValues.str_search_predefined_popular_hiphop, 5);
        assertEquals("Morning Song", text(popular, 0, R.id.m_bluejacks));

        // Turned, the screen is made again and a search still lists its results.
        RecyclerView shown = (RecyclerView) screen.recreate().get().findViewById(R.id.view_noiseless);
        // The list is looked up on the recreated instance. Its count reaching 1 therefore shows
        // that the new activity, not the old one, handled the ACTION_SEARCH intent.
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "winter"));
        PlayerHost.waitFor(() -> shown.getAdapter().getItemCount() == 1);
    }

    /**
     * Scrolls far up and then far down, so the list crosses its end even if it already sat at the
     * bottom. It returns once the fragment's private loading flag, read by reflection, has been
     * seen true.
     */
    private static void scrollToTheEnd(MyWoodenwareEdited downloader, RecyclerView results) throws Exception {
        PlayerHost.idle();
        results.scrollBy(0, -100000);
        results.scrollBy(0, 100000);
        PlayerHost.waitFor(() -> (boolean) ReflectionHelpers.getField(downloader.GetSearchFragment(), "loading"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        RecyclerView results = searched(downloader, "song", 20);
        // With only the first key refused, the next page still arrives through the next key: 20
        // rows become 22.
        host.server.refusedKeys.add(KEYS[0]);
        scrollToTheEnd(downloader, results);
        assertEquals("the page comes with the next key", 22, results.getAdapter().getItemCount());

        searched(downloader, "song", 20);
        // With every key refused, the scroll adds nothing and the count stays at 20.
        host.server.refusedKeys.addAll(Arrays.asList(KEYS));
        scrollToTheEnd(downloader, results);
        assertEquals(20, results.getAdapter().getItemCount());
        // Clearing the refusals lets the next scroll's request for the same page succeed.
        host.server.refusedKeys.clear();
        scrollToTheEnd(downloader, results);
        assertEquals("the page is asked for again once the API answers", 22, results.getAdapter().getItemCount());

        // Refusing every key before the search sends both the first results and the next page
        // through the mobile path. The second scroll finds no further page, so the count stays at
        // 22.
        host.server.refusedKeys.addAll(Arrays.asList(KEYS));
        searched(downloader, "song", 20);
        scrollToTheEnd(downloader, results);
        assertEquals(22, results.getAdapter().getItemCount());
        scrollToTheEnd(downloader, results);
        assertEquals("the last mobile page ends the results", 22, results.getAdapter().getItemCount());
    }

    @Test
    public void refusedKeysMoveToTheNextKeyAndAllRefusedFallsBackToTheMobilePage() throws Exception {
        MyWoodenwareEdited downloader = host.start();
        // Only the first key is refused, so the info loader still fills the ocean row's duration
        // through a later key.
        host.server.refusedKeys.add(KEYS[0]);
        RecyclerView results = searched(downloader, "ocean", 1);
        PlayerHost.waitFor(() -> "02:42".equals(text(results, 0, R.id.v_radiation)));

        // With every key refused, the rain row comes from the mobile page. Its duration therefore
        // has the "3:10" form instead of the two-digit "02:14" form seen above.
        host.server.refusedKeys.addAll(Arrays.asList(KEYS));
        downloader.GetSearchFragment().search("rain");
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() == 1 && "Rain Song".equals(text(results, 0, R.id.m_bluejacks)));
        assertEquals("mobile page duration", "3:10", text(results, 0, R.id.v_radiation));
    }

    @Test
    public void suggestionsGiveTheFixedEntriesRecentQueriesAndOnlineRows() throws Exception {
        host.start();
        // Registers the suggestions provider under its authority so the resolver queries below
        // reach it.
        Robolectric.setupContentProvider(FragmentFleysClass.class, FragmentFleysClass.AUTHORITY);
        // One saved recent query. With empty input the provider then returns six rows, the first
        // being the popular-songs fixed entry.
        new SearchRecentSuggestions(host.app, FragmentFleysClass.AUTHORITY, 1).saveRecentQuery("winter song", null);
        Uri suggest = Uri.parse("content://" + FragmentFleysClass.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        PlayerHost.waitFor(() -> rows(suggest, "").size() == 6);
        assertEquals(SharedValues.str_search_predefined_popular_songs, rows(suggest, "").get(0));
        // Typing "win" gives the same text twice.
        assertEquals(Arrays.asList("winter song", "winter song"), rows(suggest, "win"));

        // With suggestions turned off, the provider answers with a null cursor instead of rows.
        SharedValues.option_suggestions = false;
        assertNull(host.app.getContentResolver().query(suggest, null, " ?", new String[]{"in"}, null));
    }

    @Test
    @Config(shadows = SystemSearchables.class)
    public void tappingTheEmptySearchFieldOffersTheFixedSearchesAndOneRunsItsPlaylist() throws Exception {
        ActivityController<MyWoodenwareEdited> controller = host.start(new Intent(Intent.ACTION_MAIN));
        // Window focus is given before the field is tapped.
        MyWoodenwareEdited downloader = controller.windowFocusChanged(true).get();
        // The window manager's part: the downloader's window is shown, as a device tells it.
        ((ViewRootImpl) downloader.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        SearchView.SearchAutoComplete field = (SearchView.SearchAutoComplete) downloader.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        PlayerHost.tap(field);
        PlayerHost.waitFor(field::isPopupShowing);
        // The dropdown's ListView is reached through the private mPopup field of the appcompat
        // search field.
        ListView offered = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        // Tapping offered row 4 starts a search activity instead of searching in place. Passing
        // that intent back through newIntent runs it, and it lists five results headed by Morning
        // Song.
        PlayerHost.tap(offered, 4);
        Intent search = shadowOf(downloader).getNextStartedActivity();
        controller.newIntent(search);
        RecyclerView results = DownloaderHost.results(downloader);
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() == 5);
        assertEquals("Morning Song", text(results, 0, R.id.m_bluejacks));
    }

    /**
     * Queries the provider with typed as the single selection argument and collects each row's
     * SUGGEST_COLUMN_QUERY text. It expects a non-null cursor, so it only works while suggestions
     * are on.
     */
    private List<String> rows(Uri suggest, String typed) {
        List<String> texts = new ArrayList<>();
        Cursor cursor = host.app.getContentResolver().query(suggest, null, " ?", new String[]{typed}, null);
        while (cursor.moveToNext()) texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        cursor.close();
        return texts;
    }

    @Test
    public void aSharedTextIsSearched() throws Exception {
        // A plain-text share carrying "desert" is enough to run a search on start.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "desert");
        MyWoodenwareEdited downloader = host.start(share).get();
        RecyclerView results = DownloaderHost.results(downloader);
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("Desert Song", text(results, 0, R.id.m_bluejacks));
    }

    @Test
    public void thePromoDialogsDontShowIsRemembered() throws Exception {
        // The updater JSON is set before start so that start shows the promo. Its "i" value 7 is
        // the id in the stored preference key pref_dont_show_ad_id7 checked below.
        host.server.updater = new JSONObject().put("t", 1).put("ad", 0).put("i", 7).put("ti", "New app").put("tx", "Try it")
                .put("p", "market://details?id=other").put("str_luncheonette", "Open").put("str_pandy", "Later")
                .put("str_howitzers", "Don't show");
        host.start();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        // The negative button stores the don't-show preference for this promo id.
        promo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PlayerHost.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("pref_dont_show_ad_id7", false));

        // Reset so getLatestDialog returns null unless the second start opens a new dialog.
        ShadowDialog.reset();
        host.start();
        assertNull("not shown again", ShadowDialog.getLatestDialog());
    }
}
