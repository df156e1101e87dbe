package com.obvelin.t3musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.andexert.library.RippleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part for the player's tests: media store, permissions, services and taps. */
class PlayerHost {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final Application app = RuntimeEnvironment.getApplication();

    PlayerHost() {
        CustomReplanted2.play_position = 0;
        CustomReplanted2.status = "";
        PlayerUtils.PLAY_LIST = new ArrayList<>();
        PlayerUtils.repeateActiveState = PlayerUtils.LISTCYCLE;
        MainDisinfestationsEdited.stream = null;
        MainDisinfestationsEdited.mState = MainDisinfestationsEdited.State.Retrieving;
        MainDisinfestationsEdited.mShowingNotification = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] skins = new File(PlayerUtils.SKIN_BG_PATH).listFiles();
        for (int i = 0; skins != null && i < skins.length; i++) skins[i].delete();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts a song of the given length into the media store and tells the player its length. */
    long addSong(String displayName, String artist, String album, String path, int durationMs) {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.DATA, path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return Long.parseLong(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song).getLastPathSegment());
    }

    /** Runs every service the app started, as the system would, one instance for each class. */
    @SuppressWarnings("unchecked")
    void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            idle();
        }
    }

    /** True once the running service of that class has stopped itself after its last work. */
    boolean stoppedBySelf(Class<? extends Service> service) {
        return shadowOf(services.get(service.getName()).get()).isStoppedBySelf();
    }

    /** Runs what the main thread has due, and the next frame's layout. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /**
     * Taps a row of a list and, where the row is a ripple, lets the ripple finish. Lifted within
     * one frame: a device keeps a row that changes on touch attached through its change fade,
     * which Robolectric ends at the first frame.
     */
    static void tap(RecyclerView list, int position) {
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        touchRow(list, row, 0);
        if (row instanceof RippleView) finishRipple(row);
    }

    /** Taps a row of a drop-down or dialog list, which clicks once its pressed state has shown. */
    static void tap(ListView list, int position) {
        idle();
        touchRow(list, list.getChildAt(position - list.getFirstVisiblePosition()), 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Touches the window where the view shows, as a finger does: the view or a parent takes it. */
    static void tapAt(View view) {
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
    }

    /** Holds a finger on a row of a list long enough for a long press. */
    static void longPress(RecyclerView list, int position) {
        idle();
        touchRow(list, list.getLayoutManager().findViewByPosition(position), 1000);
    }

    /** Taps a button and, where it is a ripple, lets its ripple finish. */
    static void tap(View button) {
        idle();
        touch(button, button.getWidth() / 2f, button.getHeight() / 2f, 50);
        if (button instanceof RippleView) finishRipple(button);
    }

    private static void touchRow(View list, View row, long holdMs) {
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, holdMs);
    }

    private static void touch(View view, float x, float y, long holdMs) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void finishRipple(View ripple) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            ripple.draw(canvas);
            idle();
        }
    }

    /** Lets the main thread and the app's background tasks run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting");
    }
}
