/*
 * Drives the player activity CustomReplanted2 under Robolectric into its skins and settings
 * screens by picking drawer entries 5 and 6, then inspects the fragment placed in
 * R.id.custom_rabat. The tests check that a skin tap or a gallery pick changes the saved skin and
 * the skin folder, that the visualizer dialogs set PlayerUtils.visulaizerPosition, and that the
 * shake toggle flips its saved flag and icon. Grid checks go through skinGrid, so the adapter is
 * attached before anything reads it.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SkinsAndSettingsTest {
    private CustomReplanted2 player;

    @Before
    public void setUp() {
        new PlayerHost();
        // The static position is set before the activity is built, so each test starts from a
        // known value, 3, which neither choice checked below uses.
        PlayerUtils.visulaizerPosition = 3;
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist before any test step.
        player = Robolectric.buildActivity(CustomReplanted2.class).setup().get();
        PlayerHost.idle();
    }

    private Fragment shown() {
        // Gives the fragment that the last drawer choice put into the content container.
        return player.getSupportFragmentManager().findFragmentById(R.id.custom_rabat);
    }

    private RecyclerView skinGrid() throws Exception {
        final RecyclerView grid = (RecyclerView) shown().getView().findViewById(R.id.m_anconeal);
        // The adapter may be attached only after the fragment's view exists, so this waits for it
        // before anyone reads the item count.
        PlayerHost.waitFor(() -> grid.getAdapter() != null);
        PlayerHost.idle();
        return grid;
    }

    @Test
    public void theSkinGridListsTheSkinFolderAndATapChoosesASkin() throws Exception {
        player.onNavigationDrawerItemSelected(5);
        PlayerHost.idle();
        RecyclerView grid = skinGrid();
        // The skin folder gives six items here; the gallery test below expects one more after its
        // pick.
        assertEquals(6, grid.getAdapter().getItemCount());
        // The path is read before the tap, so the saved pref can be compared with what item 2
        // showed.
        String chosen = ((SkinsFragment) shown()).skinPath.get(2);

        PlayerHost.tap(grid, 2);
        PlayerHost.idle();
        assertEquals(chosen, PlayerUtils.getSkinPathToPref(player));
        // Only the chosen cell shows its m_cymose marker: item 2 is visible, item 0 is gone.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.m_cymose).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.m_cymose).getVisibility());
    }

    @Test
    public void aGalleryPickLandsInTheSkinFolder() throws Exception {
        player.onNavigationDrawerItemSelected(5);
        PlayerHost.idle();
        skinGrid();
        PlayerHost.tap((RippleView) shown().getView().findViewById(R.id.v_saluting));
        // The button starts a pick for result; its intent is kept so the result can be delivered
        // to that same request.
        Intent pick = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A device decodes no picture from a file that holds none.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notAPicture = new File(player.getCacheDir(), "notes.txt");
        new FileOutputStream(notAPicture).close();
        // An empty file does not decode, so no gallery.png may be written.
        shadowOf(player).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        assertFalse("a file that is no picture changes nothing", new File(PlayerUtils.SKIN_BG_PATH, "gallery.png").exists());

        // Each pick needs a fresh request, so the button is tapped again and the new intent
        // fetched.
        PlayerHost.tap((RippleView) shown().getView().findViewById(R.id.v_saluting));
        pick = shadowOf(player).getNextStartedActivityForResult().intent;
        File picture = new File(player.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 8x8 PNG that the decoder accepts.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(player).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RecyclerView grid = skinGrid();
        // The picked image is stored as gallery.png and the grid grows from six to seven items;
        // the count is awaited because it may change after the result returns.
        PlayerHost.waitFor(() -> grid.getAdapter().getItemCount() == 7);
        assertTrue(new File(PlayerUtils.SKIN_BG_PATH, "gallery.png").exists());
    }

    @Test
    public void theVisualizerChoiceSetsThePositionThePlayerUses() {
        player.onNavigationDrawerItemSelected(6);
        PlayerHost.idle();
        shown().getView().findViewById(R.id.m_scattergrams).performClick();
        // Dialog item 1 selects position 1, whose label is Circle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, PlayerUtils.visulaizerPosition);
        assertEquals("Circle", ((TextView) shown().getView().findViewById(R.id.v_recreations)).getText().toString());
        PlayerHost.tap(shown().getView().findViewById(R.id.m_scattergrams));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("Clear All", ((TextView) shown().getView().findViewById(R.id.v_recreations)).getText().toString());

        // The player's own m_limbic view opens a second chooser that sets the same static
        // position, here to 4.
        player.findViewById(R.id.m_limbic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(4, PlayerUtils.visulaizerPosition);
    }

    @Test
    public void shakeOnOffFlipsTheSavedFlagAndItsIcon() {
        player.onNavigationDrawerItemSelected(6);
        PlayerHost.idle();
        ImageView shake = (ImageView) shown().getView().findViewById(R.id.view_psychiatric);
        // The icon is identified by the drawable resource it was created from; a fresh test starts
        // with shake off.
        assertEquals(R.drawable.shake_off, shadowOf(shake.getDrawable()).getCreatedFromResId());
        shake.performClick();
        assertTrue(PlayerUtils.getShakeOnOff(player));
        assertEquals(R.drawable.shake_on, shadowOf(shake.getDrawable()).getCreatedFromResId());
        shake.performClick();
        assertFalse(PlayerUtils.getShakeOnOff(player));
        assertEquals(R.drawable.shake_off, shadowOf(shake.getDrawable()).getCreatedFromResId());
    }
}
