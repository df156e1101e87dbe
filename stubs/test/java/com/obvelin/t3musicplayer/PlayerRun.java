package com.obvelin.t3musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * A run of the music player under Robolectric, its host here (not a test):
 * mvn -B test -Dtest=PlayerRun -Dsurefire.failIfNoSpecifiedTests=false
 * The host puts a few songs in the media store, builds the launcher activity, taps the second
 * song, prints the screen's texts and saves a screenshot to target/player.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerRun {
    @Test
    public void run() throws Exception {
        PlayerHost host = new PlayerHost();
        host.addSong("Morning Light.mp3", "Ann Lee", "Dawn", "/sdcard/Music/Dawn/Morning Light.mp3", 185000);
        host.addSong("River Song.mp3", "Bo Diaz", "Water", "/sdcard/Music/Water/River Song.mp3", 204000);
        host.addSong("Night Drive.mp3", "Ann Lee", "Dawn", "/sdcard/Music/Dawn/Night Drive.mp3", 231000);
        CustomReplanted2 player = Robolectric.buildActivity(CustomReplanted2.class).setup().get();
        PlayerHost.idle();
        android.support.v7.widget.RecyclerView songs = (android.support.v7.widget.RecyclerView) player.findViewById(R.id.m_humeri);
        PlayerHost.tap(songs, 1);
        host.runServices();

        show(player.getWindow().getDecorView(), "target/player.png");
    }

    /** Prints the screen's texts and saves a picture of it. */
    static void show(View screen, String picture) throws Exception {
        printTexts(screen);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream(picture);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + picture);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
