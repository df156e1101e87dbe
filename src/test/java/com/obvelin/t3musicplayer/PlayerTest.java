/*
 * Exercises CustomReplanted2 with the MainDisinfestationsEdited and ActivityBaldyEdited services:
 * drawer navigation and search, the start that waits for storage permission, playback started by a
 * tap, what follows a song's end under each repeat mode, a failed prepare, the next and previous
 * rules, the notification buttons and shake-to-skip. setUp uses PlayerHost to reset the static
 * player state and to add three songs of known lengths. Started services don't run by themselves
 * here, so each step that should reach a service is followed by host.runServices(). The results
 * are then read from static fields such as play_position, mState, stream and sItem.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private PlayerHost host;
    private ActivityController<CustomReplanted2> controller;
    private CustomReplanted2 player;

    @Before
    public void setUp() {
        host = new PlayerHost();
        // Each length in ms becomes that path's MediaPlayer duration; the 200000 checked at 515 is
        // Green Beat's.
        host.addSong("Blue Song.mp3", "Ann", "First", "/sdcard/Music/a/Blue Song.mp3", 180000);
        host.addSong("Green Beat.mp3", "Bob", "Second", "/sdcard/Music/b/Green Beat.mp3", 200000);
        host.addSong("Red Beat.mp3", "Ann", "First", "/sdcard/Music/a/Red Beat.mp3", 150000);
        // The activity is built after the songs are added, and it opens on SongListFragment, as
        // 489 checks.
        controller = Robolectric.buildActivity(CustomReplanted2.class).setup();
        player = controller.get();
        PlayerHost.idle();
    }

    private Fragment shown() {
        return player.getSupportFragmentManager().findFragmentById(R.id.custom_rabat);
    }

    private RecyclerView songList() {
        return (RecyclerView) shown().getView().findViewById(R.id.m_humeri);
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndExitFinishes() {
        // The drawer lives in the platform fragment manager, not the support one, and its root
        // view is itself the RecyclerView.
        RecyclerView drawer = (RecyclerView) player.getFragmentManager().findFragmentById(R.id.view_rapturous).getView();
        Class<?>[] screens = {SongListFragment.class, ArtistListFragment.class, AlbumListFragment.class, FolderListFragment.class,
                PlaylistListFragment.class, SkinsFragment.class, PlayerSettingsFragment.class};
        // The taps run from the last screen to the first, so the title checked after the loop is
        // the one the all-songs entry sets.
        for (int position = screens.length - 1; position >= 0; position--) {
            PlayerHost.tap(drawer, position);
            assertEquals(screens[position], shown().getClass());
        }
        assertEquals("str_beadle", player.mToolbar.getTitle().toString());
        // Position 9 is the exit entry, which finishes the activity.
        PlayerHost.tap(drawer, 9);
        assertTrue(player.isFinishing());
    }

    @Test
    public void allSongsListsTheMediaStoreAndTheSearchBoxFilters() {
        assertTrue(shown() instanceof SongListFragment);
        assertEquals(3, songList().getAdapter().getItemCount());
        // "beat" matches Green Beat and Red Beat only if case is ignored, since both names spell
        // it with a capital B; this leaves two of the three songs.
        player.onQueryTextChange("beat");
        assertEquals(2, songList().getAdapter().getItemCount());
        // An empty query brings back all three songs.
        player.onQueryTextChange("");
        assertEquals(3, songList().getAdapter().getItemCount());

        // With read permission denied, a new activity shows no list and records a permission
        // request.
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomReplanted2 firstStart = Robolectric.buildActivity(CustomReplanted2.class).setup().get();
        assertNull(firstStart.getSupportFragmentManager().findFragmentById(R.id.custom_rabat));
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(firstStart).getLastRequestedPermission();
        // The recorded request is not answered by itself, so the test passes its request code and
        // a grant back by hand.
        firstStart.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        PlayerHost.idle();
        assertTrue("granted, the songs show", firstStart.getSupportFragmentManager().findFragmentById(R.id.custom_rabat) instanceof SongListFragment);
    }

    @Test
    public void tappingASongPlaysItThroughTheServiceWithItsNotification() throws Exception {
        // Rows come in name order (Blue Song, Green Beat, Red Beat), so position 1 is Green Beat.
        PlayerHost.tap(songList(), 1);
        host.runServices();

        assertEquals(MainDisinfestationsEdited.State.Playing, MainDisinfestationsEdited.mState);
        assertTrue(MainDisinfestationsEdited.stream.isPlaying());
        assertEquals("Green Beat", MainDisinfestationsEdited.sItem.getSongName());
        assertEquals("Green Beat", player.txtSongTitleBottom.getText().toString());
        assertEquals(200000, player.mediaFileLengthInMilliseconds);

        // Leaving the screen while a song plays has the service post notification 13; runServices
        // lets that work run.
        controller.pause().stop();
        host.runServices();
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(13);
        assertNotNull(shown);

        shown.contentIntent.send();
        // The activity is rebuilt from the intent the notification started and taken through its
        // whole life; the song must still play after it is destroyed.
        Robolectric.buildActivity(CustomReplanted2.class, shadowOf(host.app).getNextStartedActivity()).setup().pause().stop().destroy();
        assertTrue("leaving the reopened screen keeps the song playing", MainDisinfestationsEdited.stream.isPlaying());
    }

    private void playToTheEnd() throws Exception {
        // Idling one second past the duration lets the playing MediaPlayer finish the song;
        // runServices then carries out whatever play request its end caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainDisinfestationsEdited.stream.getDuration() + 1000));
        host.runServices();
    }

    private void assertPlaying(int position, String title) {
        assertEquals(position, CustomReplanted2.play_position);
        assertEquals(title, MainDisinfestationsEdited.sItem.getSongName());
        assertTrue(MainDisinfestationsEdited.stream.isPlaying());
        // A position under 2000 ms shows the song started again from the beginning rather than
        // carrying on.
        assertTrue("from its start", MainDisinfestationsEdited.stream.getCurrentPosition() < 2000);
    }

    @Test
    public void theEndOfASongPlaysWhatTheRepeatModeSays() throws Exception {
        PlayerHost.tap(songList(), 0);
        host.runServices();
        // Keeps the first song's wake lock so the check after the second tap can see it was
        // released.
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        PlayerHost.tap(songList(), 1);
        host.runServices();
        assertFalse("the first song's wake lock is let go", firstLock.isHeld());
        // recreate replaces the activity, so player must point at the new instance; playback
        // carries on in the service.
        player = controller.recreate().get();
        PlayerHost.idle();
        playToTheEnd();
        // Under LISTCYCLE, set by PlayerHost, Green Beat (1) is followed by Red Beat (2) and then
        // wraps round to Blue Song (0).
        assertPlaying(2, "Red Beat");
        playToTheEnd();
        assertPlaying(0, "Blue Song");

        // SINGLECYCLE replays the same position, 0.
        PlayerUtils.repeateActiveState = PlayerUtils.SINGLECYCLE;
        playToTheEnd();
        assertPlaying(0, "Blue Song");

        // ORDER moves 0 to 1; after a tap on position 2, the end of that last song stops playback
        // and leaves the position at 2.
        PlayerUtils.repeateActiveState = PlayerUtils.ORDER;
        playToTheEnd();
        assertPlaying(1, "Green Beat");
        PlayerHost.tap(songList(), 2);
        host.runServices();
        playToTheEnd();
        assertEquals("order stops after the last song", 2, CustomReplanted2.play_position);
        assertFalse(MainDisinfestationsEdited.stream.isPlaying());
    }

    @Test
    public void aSongThatFailsToPrepareShowsTheErrorInsteadOfRetrying() throws Exception {
        // Replaces Green Beat's media info from setUp with a preparation delay of -1; the failure
        // is then raised by hand at 574.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/b/Green Beat.mp3"), new ShadowMediaPlayer.MediaInfo(200000, -1));
        PlayerHost.tap(songList(), 1);
        host.runServices();
        shadowOf(MainDisinfestationsEdited.stream).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        PlayerHost.idle();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        // After the error the stream is released to null and no retry takes place.
        assertNull(MainDisinfestationsEdited.stream);
    }

    @Test
    public void nextPreviousAndRepeatModesFollowTheirRules() {
        // The fragment's listSongs becomes the play list, so positions 0 to 2 are its three songs.
        PlayerUtils.PLAY_LIST = ((SongListFragment) shown()).listSongs;
        PlayerUtils.repeateActiveState = PlayerUtils.ORDER;
        CustomReplanted2.play_position = 2;
        player.playNext();
        // Under ORDER, next from the last index 2 and previous from 0 both leave the position
        // unchanged.
        assertEquals("the last song has no next outside shuffle", 2, CustomReplanted2.play_position);
        CustomReplanted2.play_position = 0;
        player.playPrevious();
        assertEquals("the first song has no previous", 0, CustomReplanted2.play_position);
        player.playNext();
        assertEquals(1, CustomReplanted2.play_position);

        PlayerUtils.repeateActiveState = PlayerUtils.SHUFFLE;
        // Twenty shuffled picks must all land inside 0 to 2.
        for (int i = 0; i < 20; i++) {
            player.playNext();
            assertTrue(CustomReplanted2.play_position >= 0 && CustomReplanted2.play_position < 3);
        }

        PlayerUtils.repeateActiveState = PlayerUtils.SINGLECYCLE;
        // Position 5 is past the three songs; started services were cleared, so any start would
        // show up in the next check.
        CustomReplanted2.play_position = 5;
        shadowOf(player).clearStartedServices();
        player.setSongToPlayer();
        assertNull("single cycle plays nothing out of range", shadowOf(player).getNextStartedService());

        // The loop begins from SINGLECYCLE, set at 599. Each click on v_irk moves to the next
        // mode: ORDER, then SHUFFLE, then LISTCYCLE, and back to SINGLECYCLE.
        int[] cycle = {PlayerUtils.ORDER, PlayerUtils.SHUFFLE,
                PlayerUtils.LISTCYCLE, PlayerUtils.SINGLECYCLE};
        for (int mode : cycle) {
            player.findViewById(R.id.v_irk).performClick();
            assertEquals(mode, PlayerUtils.repeateActiveState);
        }
    }

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        // From here on, each new MediaPlayer emulates a device's handling of calls made in an
        // invalid state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        PlayerHost.tap(songList(), 0);
        host.runServices();
        controller.pause().stop();
        host.runServices();
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(13));

        // Each action goes straight to ActivityBaldyEdited as a notification button would send it,
        // and runServices carries it out.
        player.startService(new Intent(ActivityBaldyEdited.ACTION_NEXT, null, player, ActivityBaldyEdited.class));
        host.runServices();
        assertEquals(1, CustomReplanted2.play_position);
        assertEquals("Green Beat", MainDisinfestationsEdited.sItem.getSongName());
        assertEquals(MainDisinfestationsEdited.State.Playing, MainDisinfestationsEdited.mState);

        // PLAYPAUSE toggles Playing to Paused, and the second one brings it back to Playing.
        player.startService(new Intent(ActivityBaldyEdited.ACTION_PLAYPAUSE, null, player, ActivityBaldyEdited.class));
        host.runServices();
        assertEquals(MainDisinfestationsEdited.State.Paused, MainDisinfestationsEdited.mState);
        player.startService(new Intent(ActivityBaldyEdited.ACTION_PLAYPAUSE, null, player, ActivityBaldyEdited.class));
        host.runServices();
        assertEquals(MainDisinfestationsEdited.State.Playing, MainDisinfestationsEdited.mState);

        player.startService(new Intent(ActivityBaldyEdited.ACTION_PREVIOUS, null, player, ActivityBaldyEdited.class));
        host.runServices();
        assertEquals(0, CustomReplanted2.play_position);
        assertEquals("Blue Song", MainDisinfestationsEdited.sItem.getSongName());

        // Pauses before STOP, so the stop is checked on a paused song.
        player.startService(new Intent(ActivityBaldyEdited.ACTION_PLAYPAUSE, null, player, ActivityBaldyEdited.class));
        host.runServices();
        player.startService(new Intent(ActivityBaldyEdited.ACTION_STOP, null, player, ActivityBaldyEdited.class));
        host.runServices();
        assertNull(shadowOf(notifications).getNotification(13));
        assertNull("a paused song is stopped too", MainDisinfestationsEdited.stream);

        // After the stop, the play button still starts Blue Song, the last song played, and
        // leaving the screen again brings back notification 13.
        controller.restart().resume();
        host.runServices();
        PlayerHost.tap(player.imgPlayBottom);
        host.runServices();
        assertEquals(MainDisinfestationsEdited.State.Playing, MainDisinfestationsEdited.mState);
        assertEquals("Blue Song", MainDisinfestationsEdited.sItem.getSongName());
        controller.pause().stop();
        host.runServices();
        assertNotNull(shadowOf(notifications).getNotification(13));
    }

    /**
     * Sends one accelerometer reading with x as the side axis and gravity on z.
     */
    private void shake(float x) {
        player.onSensorChanged(SensorEventBuilder.newBuilder().setValues(new float[]{x, 0f, 9.8f})
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
    }

    @Test
    public void aSideShakePastTheThresholdSkipsWhenShakeIsOn() {
        PlayerUtils.PLAY_LIST = ((SongListFragment) shown()).listSongs;
        CustomReplanted2.play_position = 0;
        // The outcomes below follow the change in x between successive readings. 0 to -25 does
        // nothing while shake is off. 0 to -10 is too small. -10 to -35 (a change of 25) skips
        // forward, and -35 to 0 (35 the other way) goes back.
        shake(0f);
        shake(-25f);
        assertEquals("shake is off", 0, CustomReplanted2.play_position);

        // setShakeOnOff turns shake on; before this, the move of 25 changed nothing.
        PlayerUtils.setShakeOnOff(player, true);
        shake(0f);
        shake(-10f);
        assertEquals("a small move does nothing", 0, CustomReplanted2.play_position);
        shake(-35f);
        assertEquals(1, CustomReplanted2.play_position);
        shake(0f);
        assertEquals(0, CustomReplanted2.play_position);
    }
}
