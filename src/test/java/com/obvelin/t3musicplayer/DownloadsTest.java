/*
 * Robolectric tests of previews and downloads started from the search results. Each test searches
 * through DownloaderHost, taps a row button, then runs any started services with
 * PlayerHost.runServices so the CustomRatersModified service does its work. setUp registers a
 * local receiver on SharedValues.strDownloadServiceYt3 that records each broadcast's "action" and
 * "t" Track into two parallel lists. awaitAction polls those lists and last reads them. Switches
 * on the host's server, such as failingEngines and engine1Delay, are set before the press they
 * must affect. Results are checked in files under SharedValues.str_PathForDownloads, in the
 * notification manager, in MediaStore and in DownloadsDatabase.
 */
package com.obvelin.t3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private DownloaderHost host;
    private PlayerHost services;
    private MyWoodenwareEdited downloader;
    /**
     * actions and tracks are parallel: index i of each comes from the same broadcast. Tests clear
     * both together to keep them aligned.
     */
    private final List<Integer> actions = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());

    @Before
    public void setUp() throws Exception {
        host = new DownloaderHost();
        services = new PlayerHost();
        // Clears saved scan paths so the scanner assertion only sees paths from this test.
        ShadowMediaScannerConnection.reset();
        // Every media source reports a 60000 ms duration with no preparation delay, so the shadow
        // MediaPlayer can prepare and play previews.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The downloader must exist before the receiver is registered, because registration uses
        // its LocalBroadcastManager.
        downloader = host.start();
        LocalBroadcastManager.getInstance(downloader).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an action extra is recorded as 0.
                actions.add(intent.getIntExtra("action", 0));
                tracks.add((Track) intent.getSerializableExtra("t"));
            }
        }, new IntentFilter(SharedValues.strDownloadServiceYt3));
    }

    /**
     * Searches, waits for the expected count, then idles so the rows are bound before a press.
     */
    private RecyclerView search(String query, int expected) throws Exception {
        downloader.GetSearchFragment().search(query);
        RecyclerView results = DownloaderHost.results(downloader);
        PlayerHost.waitFor(() -> results.getAdapter().getItemCount() == expected);
        PlayerHost.idle();
        return results;
    }

    /**
     * Taps a button on a bound row, then runs any service the tap started. Without runServices a
     * started download would never begin.
     */
    private void press(RecyclerView list, int position, int button) throws Exception {
        PlayerHost.idle();
        PlayerHost.tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(button));
        services.runServices();
    }

    private void awaitAction(int action) throws Exception {
        PlayerHost.waitFor(() -> actions.contains(action));
    }

    /**
     * Returns the Track of the latest broadcast with this action. If none has arrived, lastIndexOf
     * gives -1 and get throws, so call it only after awaitAction.
     */
    private Track last(int action) {
        return tracks.get(actions.lastIndexOf(action));
    }

    /**
     * Reads SearchFragment's static mPlayer, which is why get is given null. A null player or one
     * not playing counts as no preview. A reflection failure becomes an AssertionError so the test
     * fails instead of silently returning false.
     */
    private boolean previewPlaying() {
        try {
            Field player = SearchFragment.class.getDeclaredField("mPlayer");
            player.setAccessible(true);
            MediaPlayer preview = (MediaPlayer) player.get(null);
            return preview != null && preview.isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void previewStreamsTheResultsLinkStopsOnASecondTapAndStartsAfterANewSearchOrAFailure() throws Exception {
        RecyclerView results = search("quiet", 2);
        // A second tap on the same preview button stops playback, and the button text then ends
        // with "Preview" again.
        press(results, 1, R.id.custom_giros);
        PlayerHost.waitFor(this::previewPlaying);
        press(results, 1, R.id.custom_giros);
        assertFalse(previewPlaying());
        PlayerHost.idle();
        assertTrue(((TextView) results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.custom_giros))
                .getText().toString().endsWith("Preview"));

        search("river", 1);
        press(results, 0, R.id.custom_giros);
        PlayerHost.waitFor(this::previewPlaying);
        press(results, 0, R.id.custom_giros);

        // With all five engine names failing, the preview cannot get a link. isPreparingMp3
        // turning false marks the end of that attempt. After the failures are cleared, a new tap
        // plays, so a failure does not block later previews.
        host.server.failingEngines.addAll(Arrays.asList("own", "engine1", "engine2", "engine3", "extractor"));
        search("ocean", 1);
        press(results, 0, R.id.custom_giros);
        Track failed = ((SearchFragment.MyRecyclerViewAdapter) results.getAdapter()).getTrackAtIndex(0);
        PlayerHost.waitFor(() -> !failed.isPreparingMp3);
        host.server.failingEngines.clear();
        press(results, 0, R.id.custom_giros);
        PlayerHost.waitFor(this::previewPlaying);
    }

    @Test
    public void anMp3DownloadIsWrittenTaggedRecordedScannedAndBroadcast() throws Exception {
        // Cover embedding is turned on so the second file's tag can be polled for an album image.
        SharedValues.option_add_thumbs = true;
        RecyclerView results = search("summer", 1);
        // The same track is downloaded twice. Both lists are cleared each round so awaitAction
        // waits for this round's finish. The next round starts only after the service has stopped
        // itself.
        for (int download = 0; download < 2; download++) {
            actions.clear();
            tracks.clear();
            press(results, 0, R.id.my_citrulline);
            awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED);
            PlayerHost.waitFor(() -> services.stoppedBySelf(CustomRatersModified.class));
        }
        // The second download does not overwrite the first but gets a "(1)" suffix, "Summer
        // Song(1).mp3", and its ID3 title carries the same suffix.
        File first = new File(SharedValues.str_PathForDownloads, "Summer Song.mp3");
        File second = new File(SharedValues.str_PathForDownloads, "Summer Song(1).mp3");
        PlayerHost.waitFor(() -> hasCover(second));
        assertEquals(second.getPath(), last(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED).filePath);
        assertTrue(first.exists() && second.exists());
        assertTrue(actions.containsAll(Arrays.asList(CustomRatersModified.SERVICE_DOWNLOAD_MP3,
                CustomRatersModified.SERVICE_DOWNLOAD_MP3_STARTED, CustomRatersModified.SERVICE_DOWNLOAD_MP3_PROGRESS)));
        assertEquals(5, (int) actions.get(actions.size() - 1));
        assertEquals("Summer Song(1)", new Mp3File(second.getPath()).getId3v2Tag().getTitle());
        assertEquals("Music", new Mp3File(second.getPath()).getId3v2Tag().getAlbum());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(second.getAbsolutePath()));
        assertEquals("yt3_database", DownloadsDatabase.getInstance(downloader).getDatabaseName());
        // getPath and isDownloaded return arrays. Index 0 is checked after an mp3 download here,
        // and index 1 after an mp4 download in the mp4 test.
        assertEquals(second.getAbsolutePath(), DownloadsDatabase.getInstance(downloader).getPath("vid01")[0]);
        assertTrue(DownloadsDatabase.getInstance(downloader).isDownloaded("vid01")[0]);
    }

    /**
     * Any exception, such as a file still being written or a null tag, counts as no cover yet, so
     * waitFor keeps polling.
     */
    private static boolean hasCover(File mp3) {
        try {
            return new Mp3File(mp3.getPath()).getId3v2Tag().getAlbumImage().length > 0;
        } catch (Exception notYet) {
            return false;
        }
    }

    @Test
    public void eachEngineReachesALinkAndAFailingEngineHandsOverToTheNext() throws Exception {
        RecyclerView results = search("city", 1);
        // A Track built by hand from the watch link for vid05, with its context set before link
        // generation.
        Track track = new Track("youtube", "vid05", "", "City Song", "", SharedValues.str_link_to_youtue_video_watch + "vid05",
                "", 0f, "", "", false, false);
        track.context = new java.lang.ref.WeakReference<Context>(downloader);
        // Engines 0 to 4 must each produce a link that isPageOK accepts. The link is nulled every
        // pass so an earlier engine's link cannot satisfy a later check.
        for (int engine = 0; engine < 5; engine++) {
            track.directLinkToMp3 = null;
            assertTrue("engine " + engine, track.generateDireckLinkToMp3(engine));
            assertTrue(HttpUtils.isPageOK(track.directLinkToMp3, false));
        }

        // With engine1 failing, the download still finishes and reports convertingWith 2, the
        // engine after the failing one.
        host.server.failingEngines.add("engine1");
        press(results, 0, R.id.my_citrulline);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED);
        assertEquals(2, last(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED).convertingWith);
    }

    @Test
    public void aDownloadIsCancelledWhileQueuedAndWhileRunning() throws Exception {
        // A 4000 ms delay keeps the download running long enough to cancel it after STARTED.
        host.server.engine1Delay = 4000;
        RecyclerView results = search("ocean", 1);
        press(results, 0, R.id.my_citrulline);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_STARTED);
        press(results, 0, R.id.v_solicitorships);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_CANCELLED);
        PlayerHost.waitFor(() -> !new File(SharedValues.str_PathForDownloads, "Ocean Song.mp3").exists()
                && DownloadsDatabase.getInstance(downloader).getAllDownloadsAsTrack().isEmpty());
        // Sleeping past the 4000 ms delay shows that no late FINISHED broadcast arrives and that
        // the file does not reappear once the delayed response would have come.
        Thread.sleep(5000);
        PlayerHost.idle();
        assertFalse(actions.contains(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED));
        assertFalse(new File(SharedValues.str_PathForDownloads, "Ocean Song.mp3").exists());

        results = search("quiet", 2);
        press(results, 0, R.id.my_citrulline);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_STARTED);
        // Row 1 is not downloading, so the cancel sent directly to the service targets a job it
        // does not have.
        Track idle = ((SearchFragment.MyRecyclerViewAdapter) results.getAdapter()).getTrackAtIndex(1);
        downloader.startService(new Intent(downloader, CustomRatersModified.class).putExtra(SharedValues.strT, idle)
                .putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_MP3_CANCELLED));
        services.runServices();
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED);
        press(results, 1, R.id.my_citrulline);
        // A cancel for a job that was not there leaves its later download alone.
        PlayerHost.waitFor(() -> idle.id.equals(last(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED).id));
    }

    @Test
    public void aFailedLinkEndsInTheFailureBroadcastAndItsNotification() throws Exception {
        // All engines fail, so the download ends with the FAILED broadcast.
        host.server.failingEngines.addAll(Arrays.asList("own", "engine1", "engine2", "engine3", "extractor"));
        RecyclerView results = search("forest", 1);
        press(results, 0, R.id.my_citrulline);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FAILED);
        Track failed = last(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FAILED);
        NotificationManager notifications = (NotificationManager) downloader.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the failed track's idx, the id it was posted under.
        Notification notice = shadowOf(notifications).getNotification(failed.idx);
        assertNotNull(notice);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        // Building the activity from the notification's saved content intent shows the
        // link-extraction error text as the first child of its content view.
        ViewUnderlapModified error = Robolectric.buildActivity(ViewUnderlapModified.class, open).setup().get();
        TextView text = (TextView) ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SharedValues.str_error_msg_link_extraction_failed, text.getText().toString());
    }

    @Test
    public void anMp4DownloadGoesThroughTheExtractorOrItsFallback() throws Exception {
        RecyclerView results = search("golden", 1);
        // view_puzzlement starts an mp4 download, which must write a 4128-byte file at the track's
        // filePathVideo.
        press(results, 0, R.id.view_puzzlement);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP4_FINISHED);
        File video = new File(SharedValues.str_PathForDownloads, "Golden Song.mp4");
        assertEquals(video.getPath(), last(CustomRatersModified.SERVICE_DOWNLOAD_MP4_FINISHED).filePathVideo);
        assertEquals(4128, video.length());
        // Waits for the service to stop itself so the second mp4 press starts it fresh.
        PlayerHost.waitFor(() -> services.stoppedBySelf(CustomRatersModified.class));

        // With the extractor failing, the mp4 still finishes through its fallback, named with a
        // "(1)" suffix since the first file exists.
        host.server.failingEngines.add("extractor");
        actions.clear();
        tracks.clear();
        press(results, 0, R.id.view_puzzlement);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP4_FINISHED);
        assertEquals(new File(SharedValues.str_PathForDownloads, "Golden Song(1).mp4").getPath(),
                last(CustomRatersModified.SERVICE_DOWNLOAD_MP4_FINISHED).filePathVideo);
        assertTrue(DownloadsDatabase.getInstance(downloader).isDownloaded("vid12")[1]);
    }

    @Test
    public void theDownloadsTabListsOpensDeletesAndDropsMissingFiles() throws Exception {
        RecyclerView results = search("silver", 1);
        press(results, 0, R.id.my_citrulline);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED);
        results = search("piano", 1);
        actions.clear();
        press(results, 0, R.id.my_citrulline);
        awaitAction(CustomRatersModified.SERVICE_DOWNLOAD_MP3_FINISHED);
        File silver = new File(SharedValues.str_PathForDownloads, "Silver Song.mp3");
        // The title "Quiet Piano [Live]" is saved with its brackets turned into underscores, while
        // the list below still shows the brackets.
        File quiet = new File(SharedValues.str_PathForDownloads, "Quiet Piano _Live_.mp3");
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.DATA, silver.getAbsolutePath());
        // A MediaStore row for the silver file lets the test check that deleting the file also
        // removes that row.
        downloader.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        // The static adapter is cleared so the restarted activity's downloads tab does not reuse
        // the adapter from the first start.
        DownloadFragment.mRecyclerAdapter = null;
        MyWoodenwareEdited reopened = host.start();
        ((ViewPager) reopened.findViewById(R.id.my_bdelliums)).setCurrentItem(1);
        PlayerHost.idle();
        RecyclerView list = (RecyclerView) reopened.findViewById(R.id.view_evens);
        // Both downloads are listed. The piano file, downloaded second, is at position 0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Quiet Piano [Live]", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.m_bluejacks)).getText().toString());

        // Clicking a row opens the file with ACTION_VIEW and type audio/mpeg.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mpeg", open.getType());

        // As the platform does for an app of this target on Android 7 and later.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            PlayerHost.longPress(list, 1);
            PlayerHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent shared = shadowOf(reopened).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Deleting from the row and confirming removes the file, its list row and its MediaStore
        // entry.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_sacrifice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerHost.idle();
        assertFalse(silver.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        Cursor stored = downloader.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{silver.getAbsolutePath()}, null);
        assertEquals(0, stored.getCount());

        // The piano file is removed outside the app. Clicking its row then drops it from both the
        // list and the database instead of opening it.
        assertTrue(quiet.delete());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PlayerHost.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DownloadsDatabase.getInstance(downloader).getAllDownloadsAsTrack().isEmpty());
    }
}
