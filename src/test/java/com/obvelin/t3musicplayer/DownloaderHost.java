package com.obvelin.t3musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * The host's part for the downloader's tests: a fresh process (its shared state reset), the
 * stand-in server, storage and permissions, and the start from the launcher.
 */
class DownloaderHost {
    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;

    DownloaderHost() throws Exception {
        // The shared values as the app gives them before it first opens its downloads database,
        // which takes its name when DownloadsDatabase is loaded below.
        ((ActivityFauteuilEdited) app).preloadAllVariables();
        for (String[] field : new String[][]{{"MyWoodenwareEdited", "mDownloadBroadcastReceiver"},
                {"SearchFragment", "mRecyclerAdapter"}, {"DownloadFragment", "mRecyclerAdapter"},
                {"DownloadsDatabase", "mInstance"}, {"UserInfo", "instance"}}) {
            Field shared = Class.forName("com.obvelin.t3musicplayer." + field[0]).getDeclaredField(field[1]);
            shared.setAccessible(true);
            shared.set(null, null);
        }
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        server = StandInServer.start(app.getString(R.string.server_url));
        server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the app from its launcher as the home screen does, on to the downloader's screen. */
    MyWoodenwareEdited start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Starts the app from its launcher and follows it to the downloader's screen. */
    ActivityController<MyWoodenwareEdited> start(Intent launch) throws Exception {
        CustomEncampsEdited launcher = Robolectric.buildActivity(CustomEncampsEdited.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<MyWoodenwareEdited> downloader = Robolectric.buildActivity(MyWoodenwareEdited.class, next).create();
        // The server's answer ends tester mode before the first layout makes the tabs, as on a quick network.
        PlayerHost.waitFor(() -> !UserInfo.getInstance(app).isTester);
        return downloader.start().postCreate(null).resume().visible();
    }

    /** The downloader's menu in its toolbar, as the overflow button shows it. */
    static Menu menu(MyWoodenwareEdited downloader) {
        PlayerHost.idle();
        return ((Toolbar) downloader.findViewById(R.id.view_skymen)).getMenu();
    }

    /** The search results list, once the search in progress has come back. */
    static RecyclerView results(MyWoodenwareEdited downloader) {
        return (RecyclerView) downloader.GetSearchFragment().getView().findViewById(R.id.view_noiseless);
    }
}
