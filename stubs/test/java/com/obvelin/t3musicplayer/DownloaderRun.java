package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * A run of the downloader under Robolectric, its host here (not a test):
 * mvn -B test -Dtest=DownloaderRun -Dsurefire.failIfNoSpecifiedTests=false
 * The host starts the stand-in server, builds the launcher activity, lets the start-up tasks
 * finish, searches for "song", prints the screen's texts and saves target/downloader.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloaderRun {
    @Test
    public void run() throws Exception {
        MyWoodenwareEdited downloader = new DownloaderHost().start();
        downloader.GetSearchFragment().search("song");
        final RecyclerView results = DownloaderHost.results(downloader);
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() > 0);

        PlayerRun.show(downloader.getWindow().getDecorView(), "target/downloader.png");
    }
}
