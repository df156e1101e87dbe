/*
 * Drives the library screens of CustomReplanted2 with touches: artists, albums, folders and
 * playlists opened from the navigation drawer, the search filter, and the playlist dialogs. setUp
 * puts four songs in the media store through PlayerHost and creates each one's file under Music/a
 * or Music/b; each test then opens a drawer position and reads the rows of the fragment now shown.
 * The helpers idle the main looper before reading, because fragment changes and adapter updates
 * only land when it runs.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private CustomReplanted2 player;
    private File music;

    @Before
    public void setUp() throws Exception {
        PlayerHost host = new PlayerHost();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Each row is display name, artist, album and folder. Ann has Blue Song and Red Beat on
        // First and Solo on Later, and Bob has Green Beat on Second; the expected artist, album
        // and folder lists below follow from this.
        String[][] songs = {{"Blue Song.mp3", "Ann", "First", "a"}, {"Green Beat.mp3", "Bob", "Second", "b"},
                {"Red Beat.mp3", "Ann", "First", "a"}, {"Solo.mp3", "Ann", "Later", "a"}};
        for (String[] song : songs) {
            File file = new File(music, song[3] + "/" + song[0]);
            file.getParentFile().mkdirs();
            // Creates the file that the song's media store path points at, so the folder screens
            // find it on disk.
            file.createNewFile();
            host.addSong(song[0], song[1], song[2], file.getPath(), 120000);
        }
        // The activity is built only after the songs are added, so its first query already sees
        // all four.
        player = Robolectric.buildActivity(CustomReplanted2.class).setup().get();
        PlayerHost.idle();
    }

    /**
     * Navigation replaces the fragment in custom_rabat, so the helpers look it up again on each
     * call instead of keeping a reference.
     */
    private Fragment shown() {
        return player.getSupportFragmentManager().findFragmentById(R.id.custom_rabat);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) shown().getView().findViewById(id);
    }

    /**
     * Reads the textId view of each row. findViewHolderForAdapterPosition returns null for a row
     * that isn't laid out, so this only suits lists whose rows all fit on screen.
     */
    private List<String> rows(int listId, int textId) {
        PlayerHost.idle();
        RecyclerView list = list(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            texts.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Drawer positions match PlayerTest's list of screens: 1 artists, 2 albums, 3 folders, 4
     * playlists.
     */
    private void open(int drawerPosition) {
        player.onNavigationDrawerItemSelected(drawerPosition);
        PlayerHost.idle();
    }

    @Test
    public void artistOpensItsAlbumsAndAnAlbumItsSongs() {
        open(1);
        // Ann has three songs but is listed once, and the artists come in name order.
        assertEquals(List.of("Ann", "Bob"), rows(R.id.view_bustled, R.id.m_elegizes));
        PlayerHost.tap(list(R.id.view_bustled), 0);
        assertTrue(shown() instanceof AlbumListFragment);
        assertEquals(List.of("First", "Later"), rows(R.id.v_empurples, R.id.v_handlooms));
        PlayerHost.tap(list(R.id.v_empurples), 0);
        assertTrue(shown() instanceof SongListFragment);
        // Only First's two songs appear, without Solo from Later, and their names are shown
        // without the .mp3 extension.
        assertEquals(List.of("Blue Song", "Red Beat"), rows(R.id.m_humeri, R.id.v_mahouts));

        player.onBackPressed();
        PlayerHost.idle();
        // Back from an album's songs returns to the album list, not to the artist list.
        assertTrue("an album's songs go back to the albums", shown() instanceof AlbumListFragment);
    }

    @Test
    public void albumsListsEveryAlbumAndTheSearchFilters() {
        open(2);
        assertEquals(List.of("First", "Later", "Second"), rows(R.id.v_empurples, R.id.v_handlooms));
        // "se" matches "Second" only if the match ignores case, since that name starts with a
        // capital S; First and Later don't contain it.
        player.onQueryTextChange("se");
        assertEquals(List.of("Second"), rows(R.id.v_empurples, R.id.v_handlooms));
    }

    @Test
    public void folderOpensItsFilesAndATapPlaysOne() {
        open(3);
        assertEquals(List.of("a", "b"), rows(R.id.m_humeri, R.id.v_mahouts));
        // Only folder b contains "b", so folder a drops out.
        player.onQueryTextChange("b");
        assertEquals(List.of("b"), rows(R.id.m_humeri, R.id.v_mahouts));
        PlayerHost.tap(list(R.id.m_humeri), 0);
        assertTrue(shown() instanceof FolderSongsFragment);
        // Unlike the other song lists, the folder's songs show the full file name with its
        // extension.
        assertEquals(List.of("Green Beat.mp3"), rows(R.id.m_humeri, R.id.v_mahouts));

        // PLAY_LIST is emptied first, so the song checked next is the one this tap chose.
        PlayerUtils.PLAY_LIST = new ArrayList<>();
        PlayerHost.tap(list(R.id.m_humeri), 0);
        assertEquals(new File(music, "b/Green Beat.mp3").getPath(), MainDisinfestationsEdited.sItem.getSongUrl());
    }

    /**
     * The latest alert dialog's custom view is its EditText; the name is typed there and the
     * positive button pressed, then the looper idles so the list updates.
     */
    private AlertDialog nameDialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerHost.idle();
        return dialog;
    }

    /**
     * Opens AddSongsFragment with the v_gamelan button and waits until its list has an adapter.
     * waitFor also sleeps, which gives the app's background tasks time to run. It then scrolls to
     * each position so that row has a view holder, taps its m_cymose view, and presses v_gamelan
     * again to confirm before waiting for PlaylistSongsFragment.
     */
    private void addSongs(int... positions) throws Exception {
        RippleView add = (RippleView) shown().getView().findViewById(R.id.v_gamelan);
        PlayerHost.tap(add);
        assertTrue(shown() instanceof AddSongsFragment);
        PlayerHost.waitFor(() -> list(R.id.m_biforate).getAdapter() != null);
        PlayerHost.idle();
        for (int position : positions) {
            list(R.id.m_biforate).scrollToPosition(position);
            PlayerHost.idle();
            // tapAt touches the root view at the spot where the checkbox shows, so the touch
            // reaches whichever view a finger would hit.
            PlayerHost.tapAt(list(R.id.m_biforate).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.m_cymose));
        }
        PlayerHost.tap((RippleView) shown().getView().findViewById(R.id.v_gamelan));
        PlayerHost.waitFor(() -> shown() instanceof PlaylistSongsFragment);
    }

    @Test
    public void playlistsAreAddedRenamedFilledOpenedAndRemoved() throws Exception {
        open(4);
        RippleView newPlaylist = (RippleView) shown().getView().findViewById(R.id.v_saluting);
        PlayerHost.tap(newPlaylist);
        nameDialog("");
        // An empty name only shows a toast and adds no playlist.
        assertEquals("Enter Playlist Name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(R.id.custom_costlinesses).getAdapter().getItemCount());

        PlayerHost.tap((RippleView) shown().getView().findViewById(R.id.v_saluting));
        nameDialog("Mix");
        assertEquals(List.of("Mix"), rows(R.id.custom_costlinesses, R.id.m_elegizes));

        PlayerHost.longPress(list(R.id.custom_costlinesses), 0);
        // In the long-press menu, item 1 leads to the rename dialog; item 2, used at 238, removes
        // the playlist after a confirm.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        nameDialog("Road Mix");
        assertEquals(List.of("Road Mix"), rows(R.id.custom_costlinesses, R.id.m_elegizes));

        PlayerHost.tap(list(R.id.custom_costlinesses), 0);
        assertTrue(shown() instanceof PlaylistSongsFragment);
        // In the add list, position 0 is Blue Song and 3 is Solo. They were tapped as 3 then 0,
        // but the playlist shows them in list order: Blue Song, then Solo.
        addSongs(3, 0);
        assertEquals(List.of("Blue Song", "Solo"), rows(R.id.m_humeri, R.id.v_mahouts));
        addSongs(0, 1);
        // Position 0 is Blue Song, which is already in the playlist, so only Green Beat (1) is
        // added, after the rows already there.
        assertEquals("a song already in the list is skipped", List.of("Blue Song", "Solo", "Green Beat"), rows(R.id.m_humeri, R.id.v_mahouts));

        // Goes back to the playlist screen, since addSongs left the playlist's songs showing.
        open(4);
        PlayerHost.longPress(list(R.id.custom_costlinesses), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerHost.idle();
        // A confirmed removal leaves no playlists.
        assertEquals(0, list(R.id.custom_costlinesses).getAdapter().getItemCount());
    }
}
