/*
 * Downloads a track's audio or video into the downloads folder on one background thread and
 * reports each stage as a notification and a local broadcast. onStartCommand turns each start
 * intent into either a message queued on ServiceHandler or a cancel request. The handler runs one
 * message at a time. It picks a free file name, resolves a direct link, streams the bytes, records
 * the file in DownloadsDatabase and, for MP3, rewrites the ID3v2 tag, loading cover art through
 * Picasso when that option is on. The main thread and the handler thread share handlerWorking,
 * handlerWorkingWhat and the static cancelledOperations list, and the handler polls that list at
 * fixed checkpoints.
 */
package com.obvelin.t3musicplayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that downloads MP3 or MP4 files one at a time on a background HandlerThread. It
 * reports queued, preparing, progress, finished, failed and cancelled states both as notifications
 * and as local broadcasts on SharedValues.strDownloadServiceYt3. Each job is keyed by t.idx
 * for MP3 and -t.idx for MP4. That key is the message what, the notification id and the cancel
 * key, so both formats of one item can coexist. An idx of 0 gives the same key for both.
 */
public class CustomRatersModified extends Service
{
    /**
     * Regex character class of characters not allowed in the saved file name: pipe, question mark,
     * asterisk, double quote, colon, angle brackets, plus, square brackets, slash, single quote
     * and backslash. Each match is replaced by SharedValues.symUnderLine, so a title containing
     * "a/b:c" keeps its three pieces joined by that symbol.
     */
    private static final String ReservedChars = "[|?*<\":>+\\[\\]/'\\\\]";
    private ServiceHandler mServiceHandler;		// Handler that receives messages from the thread
    private NotificationManager mNotifyManager;
    /**
     * Keys (t.idx or -t.idx) of running jobs that the user asked to cancel. cancelDownload adds to
     * it on the main thread. The handler thread reads it at its checkpoints and removes the key in
     * its finally block, so a key never outlives its job. It is static, so it is shared by every
     * instance of the service.
     */
    private static final List<Integer> cancelledOperations = new ArrayList<>();
    /** Picasso holds a Target only weakly: the cover targets are held here until they are called. */
    private static final List<Target> coverTargets = new ArrayList<>();
    /**
     * Read by cancelDownload to tell a running job apart from one that is only queued or already
     * finished.
     */
    private boolean handlerWorking = false;	// Flag to check if the handler is working
    /**
     * Key of the message being handled, or -1 when idle; startDownload compares against it so a
     * job that is already running is not queued a second time.
     */
    private int handlerWorkingWhat = -1;
    /**
     * Link the current job will download from. It is reset to null at the start of each MP3 or MP4
     * job so a previous job's link never counts, written by the extraction callback or the MP3
     * branch, and polled by the wait loop below.
     */
    private String directLink;

    /**
     * Request codes carried in the start intent's action extra; notifyDownloadQueued also
     * broadcasts them unchanged.
     */
    public static final int SERVICE_DOWNLOAD_MP3 = 1;
    public static final int SERVICE_DOWNLOAD_MP4 = 2;

    /**
     * Status codes sent as the action extra of broadcasts on SharedValues.strDownloadServiceYt3.
     * The two CANCELLED codes also arrive in start intents as cancel requests, and the STARTED
     * codes are what notifyDownloadPreparing sends.
     */
    public static final int SERVICE_DOWNLOAD_MP3_PROGRESS = 3;
    public static final int SERVICE_DOWNLOAD_MP4_PROGRESS = 4;
    public static final int SERVICE_DOWNLOAD_MP3_FINISHED = 5;
    public static final int SERVICE_DOWNLOAD_MP4_FINISHED = 6;
    public static final int SERVICE_DOWNLOAD_MP3_FAILED = 7;
    public static final int SERVICE_DOWNLOAD_MP4_FAILED = 8;
    public static final int SERVICE_DOWNLOAD_MP3_STARTED = 11;
    public static final int SERVICE_DOWNLOAD_MP4_STARTED = 12;
    public static final int SERVICE_DOWNLOAD_MP3_CANCELLED = 9;
    public static final int SERVICE_DOWNLOAD_MP4_CANCELLED = 10;
    public static final int SERVICE_DOWNLOAD_STATUS_UPDATE = 13;

    @Override
    public void onCreate()
    {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When the shared handler thread name is unset, the name comes from a decrypted resource
        // string and every notification this app posted is cancelled before new ones are shown.
        String tName = SharedValues.strDownloadServiceYt3Handler;
        if (tName == null)
        {
            tName = StringCipher.getInstance().decryptedstr(getString(R.string.str_flirter));
            mNotifyManager.cancelAll();
        }

        // Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block. We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread(tName, Process.THREAD_PRIORITY_BACKGROUND);
        // The looper is only available after start(), so the thread must be started before
        // getLooper is called.
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper mServiceLooper = thread.getLooper();
        // The service itself is passed as the handler's context; Picasso and Track link generation
        // use it later.
        mServiceHandler = new ServiceHandler(mServiceLooper, this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Started-only service: onBind returns null, so clients cannot bind and all work comes
        // through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //to avoid null exceptions when sticky mode is set
        if (intent == null)
        {
            // A null intent, as redelivered in sticky mode, carries no job, so nothing is queued
            // or cancelled.
            return super.onStartCommand(null, flags, startId);
        }
        Track t = (Track) intent.getSerializableExtra(SharedValues.strT);
        int action = intent.getIntExtra(SharedValues.strAction, 0);
        // Any other action, including the default 0 when the extra is missing, is ignored, and the
        // superclass start mode is still returned.
        switch (action)
        {
            case SERVICE_DOWNLOAD_MP3 :
            case SERVICE_DOWNLOAD_MP4 :
                startDownload(t, action, startId);
                break;
            case SERVICE_DOWNLOAD_MP3_CANCELLED :
            case SERVICE_DOWNLOAD_MP4_CANCELLED :
                cancelDownload(t, action);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

// Handler that receives messages from the thread
    private final class ServiceHandler extends Handler
    {
        private final Context mContext;

        ServiceHandler(Looper looper, Context c) {
            super(looper);
            mContext = c;
        }

        @Override
        public void handleMessage(Message msg)
        {
            synchronized (this)
            {
                super.handleMessage(msg);
                // Marked as running before the action check so cancelDownload can find this key;
                // the finally block below clears both fields on every path through the try.
                handlerWorking = true;
                handlerWorkingWhat = msg.what;

                // The action is read from the bundle even though startDownload also copies it into
                // arg2.
                int action = msg.getData().getInt(SharedValues.strAction);
                // A message without a download action only releases its own start id.
                if (action != SERVICE_DOWNLOAD_MP3 && action != SERVICE_DOWNLOAD_MP4)
                {
                    handlerWorking = false;
                    handlerWorkingWhat = -1;
                    stopSelf(msg.arg1);
                    return;
                }

                Track t = (Track) msg.getData().getSerializable(SharedValues.strT);
                if (t == null)
                {
                    return;
                }

                //download
                File file = null;
                Exception errorException = null;
                try {
                    // First of four cancel checkpoints: before choosing the file name, before the
                    // first preparing notice, after link resolution, and once per chunk read.
                    if (cancelledOperations.contains(msg.what))
                    {
                        stopSelf(msg.arg1);
                        return;
                    }

                    String savePath = SharedValues.str_PathForDownloads;
                    // The name is the title, a dot mark and the extension for the action, with
                    // reserved characters replaced.
                    String fileName = t.title + SharedValues.strDotMark;
                    fileName += (action == SERVICE_DOWNLOAD_MP3) ? SharedValues.strMp3 : SharedValues.strMp4;
                    fileName = fileName.replaceAll(ReservedChars, SharedValues.symUnderLine); //replace reserved files chars

                    file = new File(savePath + SharedValues.strSlashMark + fileName);
                    int copyIndex = 0;
                    // While the name is taken, the last four characters (the dot mark and
                    // extension) are cut off and copyIndex is added inside the parenthesis
                    // symbols, so the second copy gets 1, the third gets 2, and so on.
                    while (file.exists())
                    {
                        copyIndex++;
                        file = new File(savePath + SharedValues.strSlashMark + fileName.substring(0, fileName.length() - 4) + SharedValues.symParantesisNormalOpen + copyIndex + SharedValues.symParantesisNormalClose + SharedValues.strDotMark + ((action == SERVICE_DOWNLOAD_MP3) ? SharedValues.strMp3 : SharedValues.strMp4));
                    }

                    // A failed mkdirs is only logged; opening the FileOutputStream later then
                    // throws and the job takes the failure path.
                    File parent = file.getParentFile();
                    try {
                        if (!parent.exists() && !parent.mkdirs())
                        {
                            Log.e("81", parent.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (cancelledOperations.contains(msg.what))
                    {
                        stopSelf(msg.arg1);
                        return;
                    }

                    // Replaces the queued notice under the same id and broadcasts the matching
                    // STARTED code.
                    notifyDownloadPreparing(t, action);

                    directLink = null;


                    // MP4 link resolution tries up to three sources in turn. Each fallback runs
                    // only when the previous link fails HttpUtils.isPageOK.
                    if (action != SERVICE_DOWNLOAD_MP3)
                    {
                        // Extraction is asynchronous, and its callback only stores a URL in
                        // directLink; the loop below waits for it.
                        new YouTubeExtractor(CustomRatersModified.this) {
                            @Override
                            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                                if (ytFiles != null)
                                {
                                    // Format 18 is the default; 22 is chosen when the HD option
                                    // for the current network type is on, and the code falls back
                                    // to 18 when 22 is absent. If neither format exists,
                                    // directLink stays null.
                                    int itag = 18;
                                    if (SharedValues.option_hd_general && isWifi())
                                    {
                                        itag = 22;
                                    } else if (SharedValues.option_hd_mobile && isMobile())
                                    {
                                        itag = 22;
                                    }

                                    if (itag == 22 && ytFiles.get(22) == null)
                                        itag = 18;

                                    if (ytFiles.get(itag) != null)
                                    {
                                        directLink = ytFiles.get(itag).getUrl();
                                    }
                                }
                            }
                        }.extract(t.videoLink, true, true);

                        // Polls every 100 ms until a link appears or
                        // ActivityFauteuilEdited.secondsSince reports more than 15 seconds; on
                        // timeout directLink is still null when it reaches isPageOK.
                        long startTime = System.currentTimeMillis();
                        while (directLink == null)
                        {
                            Thread.sleep(100);
                            if (ActivityFauteuilEdited.secondsSince(startTime) > 15)
                                break;
                        }

                        boolean pageOK = HttpUtils.isPageOK(directLink, t.allowUnknownSize);
                        if (!pageOK)
                        {
                            // Second source: the video link is posted to a server and its reply is
                            // scanned for a matching format.
                            directLink = extractMp4UrlFromGetVideoOrg(t.videoLink);
                            Log.e("81", "" + 4);
                            pageOK = HttpUtils.isPageOK(directLink, t.allowUnknownSize);
                        }

                        if (!pageOK)
                        {
                            // Third and last source, asked by video id; its result is not checked
                            // here, and a null link becomes the extraction failure below.
                            directLink = extractMp4UrlFromMyServer(t.id);
                            Log.e("81", "" + 0);
                        }
                    } else
                    { //mp3
                        // MP3 uses the track's stored link when it has one. Otherwise the track
                        // generates one, using a weak reference to the handler's context and the
                        // local broadcast manager; when generation returns false, directLink stays
                        // null.
                        if (t.directLinkToMp3 == null || t.directLinkToMp3.equals(""))
                        {
                            t.context = new WeakReference<>(mContext);
                            if (t.generateDireckLinkToMp3(LocalBroadcastManager.getInstance(CustomRatersModified.this)))
                            {
                                directLink = t.directLinkToMp3;
                            }
                        } else
                        {
                            directLink = t.directLinkToMp3;
                        }
                    }

                    if (cancelledOperations.contains(msg.what))
                    {
                        stopSelf(msg.arg1);
                        return;
                    }

                    // A job with no link fails with the extraction error message, which reaches
                    // notifyDownloadFailed through the catch below.
                    if (directLink == null)
                    {
                        throw new Exception(SharedValues.str_error_msg_link_extraction_failed);
                    }
                    // Sent again once a link is known, so listeners get a second STARTED
                    // broadcast.
                    notifyDownloadPreparing(t, action);

                    URL url = new URL(directLink);
                    URLConnection connection = url.openConnection();
                    // 10 s to connect and 60 s per read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(60000);
                    connection.setRequestProperty(SharedValues.strUser_Agent, SharedValues.str_user_agent);
                    connection.setRequestProperty(SharedValues.strAccept, SharedValues.strAsterixSlashAsterix);
                    connection.connect();
                    // For tracks converted with method 2, the connection is reopened up to five
                    // times while the reported length is below 1, which covers both 0 and the -1
                    // of an unknown length.
                    if (t.convertingWith == 2)
                    {
                        int retries = 0;
                        while (retries < 5 && connection.getContentLength() < 1)
                        {
                            connection = url.openConnection();
                            connection.connect();
                            retries++;
                        }
                    }
                    // Location headers are followed by hand, up to five hops, each with the same
                    // timeouts and headers. After the fifth hop the body of the last response is
                    // read even if it still redirects.
                    String redirectionLink = connection.getHeaderField(SharedValues.strLocation);
                    int redirectionAttemp = 0;
                    while (redirectionLink != null && redirectionAttemp < 5)
                    {
                        redirectionAttemp++;
                        connection = new URL(redirectionLink).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(60000);
                        connection.setRequestProperty(SharedValues.strUser_Agent, SharedValues.str_user_agent);
                        connection.setRequestProperty(SharedValues.strAccept, SharedValues.strAsterixSlashAsterix);
                        connection.connect();
                        redirectionLink = connection.getHeaderField(SharedValues.strLocation);
                    }
                    // Content length in bytes as reported by the last connection; URLConnection
                    // gives -1 when it is unknown.
                    int fileLength = connection.getContentLength();

                    // Whole megabytes by integer division, for example 5,767,168 bytes gives 5 and
                    // anything under 1,048,576 gives 0.
                    String sizeAsMb = " " + (fileLength / 1024 / 1024) + " " + SharedValues.strMb;

                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new FileOutputStream(file);

                    // The path is stored on the track before the copy, so the FINISHED and FAILED
                    // broadcasts, which carry the track, include it.
                    if (action == SERVICE_DOWNLOAD_MP3)
                    {
                        t.filePath = file.getAbsolutePath();
                    } else
                    {
                        t.filePathVideo = file.getAbsolutePath();
                    }

                    // One builder serves the whole job, so each progress update replaces the same
                    // notification; it starts indeterminate at 0 percent.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                    mBuilder.setContentTitle(t.title).setContentText(SharedValues.str_downloading + sizeAsMb + " " + SharedValues.symParantesisNormalOpen + String.valueOf(0) + SharedValues.symPercent + SharedValues.symParantesisNormalClose).setProgress(100, 0, true).setSmallIcon(android.R.drawable.stat_sys_download);
                    mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));

                    // Reads in 100 KB chunks.
                    byte data[] = new byte[102400];
                    long total = 0;
                    int count;
                    int progressTmp = -1;
                    while ((count = input.read(data)) != -1)
                    {
                        total += count;
                        // Percent of the reported length, for example 2,500,000 of 10,000,000
                        // bytes gives 25.
                        int progress = (int) ((total * 100) / fileLength);
                        // Cancel during the copy deletes the partial file, removes the
                        // notification and broadcasts the cancel code; the finally block then
                        // clears the key.
                        if (cancelledOperations.contains(msg.what))
                        {
                            stopSelf(msg.arg1);
                            notifyDownloadCancelled(t, (action == SERVICE_DOWNLOAD_MP3) ? SERVICE_DOWNLOAD_MP3_CANCELLED : SERVICE_DOWNLOAD_MP4_CANCELLED);
                            if (!file.delete())
                            {
                                Log.e("81", file.getAbsolutePath());
                            }
                            output.flush();
                            output.close();
                            input.close();
                            return;
                        }
                        // The notification and broadcast are sent only when the whole percent
                        // changes, not for every chunk.
                        if (progressTmp != progress)
                        {
                            notifyDownloadProgress(mBuilder, progress, t, action, sizeAsMb);
                            progressTmp = progress;
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();

                    // The download is recorded only after every byte is written and the streams
                    // are closed.
                    if (action == SERVICE_DOWNLOAD_MP3)
                    {
                        DownloadsDatabase.getInstance(getApplication()).addDownload(t.id, file.getAbsolutePath(), t.title);
                    } else
                    {
                        DownloadsDatabase.getInstance(getApplication()).addDownloadVideo(t.id, file.getAbsolutePath(), t.title);
                    }

                    notifyDownloadCompleted(mBuilder, file, t, action);

                    // The raw file is scanned at once; for MP3 the tagging below scans it again
                    // after rewriting.
                    new SingleMediaScanner(getApplicationContext(), file);
                    if (action == SERVICE_DOWNLOAD_MP3)
                    {
                        // Cover art is used only when the option is on and at least one of the two
                        // thumbnail links is non-empty.
                        if (SharedValues.option_add_thumbs && !(t.thumbnailLink.isEmpty() && t.thumbnailLinkHigh.isEmpty()))
                        {
                            final File finalFile = file;
                            // Picasso calls this target on the main thread after the handler has
                            // already finished the job, so tagging with a cover runs outside the
                            // job and its failure path.
                            Target target = new Target() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // Removed first, so the strong reference is dropped whichever
                                    // branch follows.
                                    coverTargets.remove(this);
                                    String absoluteFilePath = finalFile.getAbsolutePath();
                                    // The file is moved to a temp name because mp3agic cannot save
                                    // to the path it is reading; the tag is then saved back to the
                                    // original path.
                                    File tempFile = new File(absoluteFilePath + SharedValues.strProgress);
                                    if (finalFile.renameTo(tempFile))
                                    {
                                        Mp3File mp3File;
                                        try
                                        {
                                            // Both exceptions and errors from parsing are caught,
                                            // so a file that cannot be parsed is left untagged
                                            // instead of ending the callback.
                                            mp3File = new Mp3File(tempFile.getAbsolutePath());
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            mp3File = null;
                                        } catch (Error err)
                                        {
                                            err.printStackTrace();
                                            mp3File = null;
                                        }
                                        if (mp3File != null)
                                        {
                                            // The custom and ID3v1 tags are dropped, so only the
                                            // ID3v2 tag carries metadata.
                                            mp3File.removeCustomTag();
                                            mp3File.removeId3v1Tag();
                                            ID3v2 id3v2;
                                            if (mp3File.hasId3v2Tag())
                                            {
                                                id3v2 = mp3File.getId3v2Tag();
                                            } else
                                            {// mp3 does not have an ID3v2 tag, let's create one.. ID3v2 is needed for artist/album/etc tag-info:
                                                id3v2 = new ID3v24Tag();
                                            }
                                            // The cover is stored as a JPEG at quality 100.
                                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                            byte[] bitmapArray = byteArrayOutputStream.toByteArray();
                                            // The tag title is the file name minus its last four
                                            // characters, so a numbered copy gets a title with the
                                            // number included.
                                            String strAlbumTitle = finalFile.getName();
                                            strAlbumTitle = (strAlbumTitle.substring(0, strAlbumTitle.length() - 4));
                                            id3v2.setAlbumImage(bitmapArray, SharedValues.str_for_mimetype_Image_JPEG);
                                            id3v2.setAlbum(SharedValues.strMusic);
                                            id3v2.setTitle(strAlbumTitle);
                                            id3v2.setDate(t.published);
                                            mp3File.setId3v2Tag(id3v2);
                                            try
                                            {
                                                // On success the temp file is deleted; if saving
                                                // throws, the temp file is renamed back so the
                                                // original name is kept.
                                                mp3File.save(absoluteFilePath);
                                                if (!tempFile.delete())
                                                {
                                                    Log.e("81", tempFile.getAbsolutePath());
                                                }
                                                new SingleMediaScanner(getApplicationContext(), finalFile);
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                                tempFile.renameTo(finalFile);
                                                new SingleMediaScanner(getApplicationContext(), finalFile);
                                            }
                                        } else
                                        {
                                            tempFile.renameTo(finalFile);
                                            new SingleMediaScanner(getApplicationContext(), finalFile);
                                        }
                                    } else
                                    {
                                        new SingleMediaScanner(getApplicationContext(), finalFile);
                                    }
                                }
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    coverTargets.remove(this);
                                    new SingleMediaScanner(getApplicationContext(), finalFile);
                                }
                                @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
                            };
                            // Picasso's into() must be called on the main thread, so loading is
                            // posted there, and coverTargets is also changed there, the same
                            // thread where the callbacks remove from it.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    coverTargets.add(target);
                                    // The high-resolution thumbnail is preferred when it is set.
                                    Picasso.with(mContext).load(t.thumbnailLinkHigh != null && !t.thumbnailLinkHigh.isEmpty() ? t.thumbnailLinkHigh : t.thumbnailLink).into(target);
                                }
                            });
                        } else
                        {
                            //add other details
                            String absoluteFilePath = file.getAbsolutePath();
                            // Without a cover, the same temp-file rewrite sets only album, title
                            // and date. Unlike the cover branch, it does not remove existing
                            // custom or ID3v1 tags.
                            File tempFile = new File(absoluteFilePath + SharedValues.strProgress);
                            if (file.renameTo(tempFile))
                            {
                                Mp3File mp3File;
                                try
                                {
                                    mp3File = new Mp3File(tempFile.getAbsolutePath());
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    mp3File = null;
                                } catch (Error err)
                                {
                                    err.printStackTrace();
                                    mp3File = null;
                                }
                                if (mp3File != null)
                                {
                                    ID3v2 id3v2;
                                    if (mp3File.hasId3v2Tag())
                                    {
                                        id3v2 = mp3File.getId3v2Tag();
                                    } else
                                    {// mp3 does not have an ID3v2 tag, let's create one.. ID3v2 is needed for artist/album/etc tag-info:
                                        id3v2 = new ID3v24Tag();
                                    }

                                    String strAlbumTitle = file.getName();

                                    strAlbumTitle = (strAlbumTitle.substring(0, strAlbumTitle.length() - 4));
                                    id3v2.setAlbum(SharedValues.strMusic);
                                    id3v2.setTitle(strAlbumTitle);
                                    id3v2.setDate(t.published);
                                    mp3File.setId3v2Tag(id3v2);
                                    mp3File.save(absoluteFilePath);
                                    if (!tempFile.delete())
                                    {
                                        Log.e("81", tempFile.getAbsolutePath());
                                    }
                                    new SingleMediaScanner(getApplicationContext(), file);
                                } else
                                {
                                    // If parsing fails, the temp file is renamed back so the
                                    // download keeps its name.
                                    tempFile.renameTo(new File(absoluteFilePath));
                                    new SingleMediaScanner(getApplicationContext(), file);
                                }
                            } else
                            {
                                new SingleMediaScanner(getApplicationContext(), file);
                            }
                        }
                    } else
                    {
                        new SingleMediaScanner(getApplicationContext(), file);
                    }
                }
                catch (Exception e)
                {
                    // The exception is kept so the failure is reported after the finally block has
                    // reset the shared state.
                    errorException = e;
                }
                finally
                {
                    // Integer.valueOf makes this call remove(Object), which deletes the key value;
                    // with a plain int it would remove by index.
                    cancelledOperations.remove(Integer.valueOf(msg.what));
                    handlerWorking = false;
                    handlerWorkingWhat = -1;
                }

                if (errorException != null)
                {
                    errorException.printStackTrace();
                    // The exception message is used, or, when it is null, the first stack frame.
                    String error = null;
                    if (errorException.getCause() != null) {
                        error = errorException.getMessage();
                    }
                    if (error == null) {
                        error = errorException.getMessage();
                    }
                    if (error == null) {
                        error = errorException.getStackTrace()[0].toString();
                    }

                    // file is still null when the failure comes before the name is chosen;
                    // otherwise notifyDownloadFailed deletes the partial file.
                    notifyDownloadFailed(t, file, error, action);
                }
                // Only this job's start id is released, so the service stops only when it has
                // released the most recent start id.
                stopSelf(msg.arg1);
            }
        }
    }

    private void startDownload(Track t, int action, int startId)
    {
        // The key is t.idx for MP3 and -t.idx for MP4; arg1 keeps the start id for stopSelf and
        // arg2 copies the action.
        Message msg = mServiceHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putSerializable(SharedValues.strT, t);
        // The action goes in as a boxed Integer, which the handler's getInt reads back.
        data.putSerializable(SharedValues.strAction, action);
        msg.setData(data);
        msg.what = (action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx);
        msg.arg1 = startId;
        msg.arg2 = action;
        // No message is sent when the same key is already queued, running or waiting to be
        // cancelled, so no queued notice or broadcast goes out for that request either.
        if (!mServiceHandler.hasMessages(msg.what) && handlerWorkingWhat != msg.what && !cancelledOperations.contains(msg.what))
        {
            // Told before the job can start, so a quick job's finish never comes before it.
            notifyDownloadQueued(t, action);
            mServiceHandler.sendMessage(msg);
        }
    }

    /**
     * A queued job is removed from the handler before it starts. While this job is running, the key
     * is recorded and the handler acts on it at its next checkpoint for that key. When the job is
     * neither queued nor running, nothing happens and no broadcast is sent.
     */
    private void cancelDownload(Track t, int action) {
        if (t == null) {
            return;
        }
        try {
            synchronized (this) {
                // Cancel codes map to keys the same way the download codes do: the MP3 code gives
                // t.idx and the MP4 code gives -t.idx.
                if (mServiceHandler.hasMessages((action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx))) {
                    //removing from queue
                    mServiceHandler.removeMessages(action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx);
                    notifyDownloadCancelled(t, action);
                } else if (handlerWorking && handlerWorkingWhat == (action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx)) {
                    //download in progress, adding to list
                    cancelledOperations.add(action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx);
                    notifyDownloadCancelled(t, action);
                }
            }
        } catch (Exception e) {
            // Errors are sent to ACRA with endApplication false, so the app keeps running.
            ACRA.getErrorReporter().handleException(e, false);
        }
    }

    private void notifyDownloadCompleted(NotificationCompat.Builder mBuilder, File file, Track t, int action) {
        // The progress notification is removed and then posted again with the done icon, no
        // progress bar and an intent that opens the file.
        mNotifyManager.cancel((action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx));
        mBuilder.setContentText(SharedValues.str_downloaded).setSmallIcon(android.R.drawable.stat_sys_download_done).setProgress(0, 0, false);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); //Need to grant permission to other apps for opening the file
        // The URI comes from FileProvider using the package name plus the provider suffix as
        // authority, and the read-grant flag lets the viewing app open it.
        i.setDataAndType(FileProvider.getUriForFile(CustomRatersModified.this, "com.obvelin.t3musicplayer" + SharedValues.str_suffix_provider, file), (action == SERVICE_DOWNLOAD_MP3 ? SharedValues.str_for_mimetype_Audio_Mpeg : SharedValues.str_for_mimetype_Video_Mpeg));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);
        // Tapping opens the file and dismisses the notification.
        mBuilder.setAutoCancel(true);
        mNotifyManager.notify((action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx), mBuilder.build());

        Intent in = new Intent(SharedValues.strDownloadServiceYt3);
        in.putExtra(SharedValues.strT, t);
        // The FINISHED broadcast carries the track, whose file path was set before the copy began.
        in.putExtra(SharedValues.strAction, (action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_FINISHED : SERVICE_DOWNLOAD_MP4_FINISHED));
        LocalBroadcastManager.getInstance(CustomRatersModified.this).sendBroadcast(in);
    }

    private void notifyDownloadProgress(NotificationCompat.Builder mBuilder, int progress, Track t, int action, String sizeAsMb) {
        mBuilder.setProgress(100, progress, false).setContentText(SharedValues.str_downloading + sizeAsMb + " " + SharedValues.symParantesisNormalOpen + progress + SharedValues.symPercent + SharedValues.symParantesisNormalClose);
        mNotifyManager.notify((action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx), mBuilder.build());

        Intent in = new Intent(SharedValues.strDownloadServiceYt3);
        // Progress broadcasts carry only idx, percent and size text, not the whole track.
        in.putExtra(SharedValues.strIdx, t.idx);
        in.putExtra(SharedValues.strProgress, progress);
        in.putExtra(SharedValues.strMb, sizeAsMb);
        in.putExtra(SharedValues.strAction, (action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_PROGRESS : SERVICE_DOWNLOAD_MP4_PROGRESS));
        LocalBroadcastManager.getInstance(CustomRatersModified.this).sendBroadcast(in);
    }

    private void notifyDownloadPreparing(Track t, int action) {
        // Tapping the preparing notice fires an empty Intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0, // requestCode
                new Intent(),
                0 //flags
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        mNotifyManager.notify((action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx), builder
                .setContentTitle(t.title)
                .setContentText(SharedValues.str_download_preparing)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build());

        Intent in = new Intent(SharedValues.strDownloadServiceYt3);
        in.putExtra(SharedValues.strT, t);
        in.putExtra(SharedValues.strAction, (action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_STARTED : SERVICE_DOWNLOAD_MP4_STARTED));
        LocalBroadcastManager.getInstance(CustomRatersModified.this).sendBroadcast(in);
    }

    private void notifyDownloadFailed(Track t, File f, String msg, int action) {
        // The error text goes to ViewUnderlapModified under a key decrypted from a resource. The
        // random request code keeps each failure's PendingIntent separate, so one failure's extras
        // cannot replace another's.
        Intent i = new Intent(this, ViewUnderlapModified.class);
        i.putExtra(StringCipher.getInstance().decryptedstr(getString(R.string.str_ingoted)), msg);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                UUID.randomUUID().hashCode(),
                i,
                0 //flags
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        mNotifyManager.notify((action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx), builder
                .setContentTitle(t.title)
                .setContentText(SharedValues.str_download_failed + SharedValues.symColon + " " + msg)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .build());

        try {
            if (f != null && f.exists()) {
                // Whatever was written for the failed job is removed.
                if (!f.delete()) //if the download failed remove the partial file
                {
                    Log.e("81", f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent in = new Intent(SharedValues.strDownloadServiceYt3);
        in.putExtra(SharedValues.strT, t);
        in.putExtra(SharedValues.strAction, (action == SERVICE_DOWNLOAD_MP3 ? SERVICE_DOWNLOAD_MP3_FAILED : SERVICE_DOWNLOAD_MP4_FAILED));
        in.putExtra(SharedValues.strError, msg);
        LocalBroadcastManager.getInstance(CustomRatersModified.this).sendBroadcast(in);
    }

    /**
     * The broadcast repeats the request code (1 or 2) as its action, which listeners read as
     * queued.
     */
    private void notifyDownloadQueued(Track t, int action) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0, // requestCode
                new Intent(),
                0 //flags
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        mNotifyManager.notify((action == SERVICE_DOWNLOAD_MP3 ? t.idx : -t.idx), builder
                .setContentTitle(t.title)
                .setContentText(SharedValues.str_download_queued)
                .setProgress(100, 0, true)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build());

        Intent in = new Intent(SharedValues.strDownloadServiceYt3);
        in.putExtra(SharedValues.strT, t);
        in.putExtra(SharedValues.strAction, action);
        LocalBroadcastManager.getInstance(CustomRatersModified.this).sendBroadcast(in);
    }

    private void notifyDownloadCancelled(Track t, int action) {
        // The cancel codes pick the key: the MP3 code gives t.idx and the MP4 code gives -t.idx.
        mNotifyManager.cancel((action == SERVICE_DOWNLOAD_MP3_CANCELLED ? t.idx : -t.idx));
        Intent in = new Intent(SharedValues.strDownloadServiceYt3);
        in.putExtra(SharedValues.strT, t);
        in.putExtra(SharedValues.strAction, action);
        LocalBroadcastManager.getInstance(CustomRatersModified.this).sendBroadcast(in);
    }

    /**
     * Returns false when there is no active network: getActiveNetworkInfo then returns null, and
     * the exception from using it is caught.
     */
    private boolean isWifi()
    {
        boolean res = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
            {
                res = true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Same check as isWifi, for the mobile network type.
     */
    private boolean isMobile()
    {
        boolean res = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)
            {
                res = true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Compiled on first use from a decrypted resource and reused afterwards.
     */
    private Pattern pData; //backup method with another server
    /**
     * Sends the Base64 form of the link (no line wrapping) as a query value and returns the 720p
     * entry when the HD option for the current network is on and the reply has one, otherwise the
     * 360p entry. A reply missing the chosen key throws JSONException, which gives null.
     */
    private String extractMp4UrlFromWpYtApi(String videoLink)
    {
        String downloadLink;
        try
        {
            String requestResult = HttpUtils.get(SharedValues.str_link_to_video_link_extractor + SharedValues.strUrl64 + SharedValues.strEquationMark + Base64.encodeToString(videoLink.getBytes(), Base64.NO_WRAP));
            JSONObject json = new JSONObject(requestResult);
            if ((json.length() > 0))
            {
                if (SharedValues.option_hd_general && isWifi() && json.has(SharedValues.str720p))
                {
                    downloadLink = json.getString(SharedValues.str720p);
                } else if (SharedValues.option_hd_mobile && isMobile() && json.has(SharedValues.str720p))
                {
                    downloadLink = json.getString(SharedValues.str720p);
                } else
                {
                    downloadLink = json.getString(SharedValues.str360p);
                }
                return downloadLink;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each regex match supplies a link (group 1), a numeric quality (group 2) and a format (group
     * 3). Among matches of the wanted format, the first one below the first threshold decides: its
     * link, or null when its quality is above the second threshold. A match at or above the first
     * threshold is returned only when HD is allowed on the current network; otherwise the scan
     * goes on. When nothing qualifies, the result is null.
     */
    private String extractMp4UrlFromGetVideoOrg(String videoLink)
    {
        HashMap<String, String> data = new HashMap<>();
        data.put(StringCipher.getInstance().decryptedstr(getString(R.string.str_vocalists)), videoLink);
        String result = HttpUtils.post(StringCipher.getInstance().decryptedstr(getString(R.string.str_euchromatin)), data);
        if (pData == null)
            pData = Pattern.compile(ActivityFauteuilEdited.stripCDATA(StringCipher.getInstance().decryptedstr(getString(R.string.str_markednesses))));

        String downloadLink;
        if (result != null)
        {
            Matcher m = pData.matcher(result);
            int quality;
            String format;
            while (m.find())
            {
                quality = Integer.valueOf(m.group(2));
                format = m.group(3);
                downloadLink = m.group(1);
                if (format.equals(StringCipher.getInstance().decryptedstr(getString(R.string.str_screwiest))))
                {
                    if (quality < Integer.valueOf(StringCipher.getInstance().decryptedstr(getString(R.string.str_genoa))))
                    {
                        // below HD: only low qualities are accepted, otherwise nothing is returned
                        if (quality > Integer.valueOf(StringCipher.getInstance().decryptedstr(getString(R.string.str_spoilt))))
                        {
                            downloadLink = null;
                        }
                        return downloadLink;
                    }
                    if ((SharedValues.option_hd_general && isWifi()) || (SharedValues.option_hd_mobile && isMobile()))
                    {
                        return downloadLink;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Posts the video id with t set to 2 and applies the same 720p-or-360p choice as the other
     * JSON source. It returns null when there is no reply, the reply is empty or the JSON cannot
     * be read.
     */
    private String extractMp4UrlFromMyServer(String videoId)
    {
        String downloadLink = null;
        HashMap<String, String> dataa = new HashMap<>();
        dataa.put(SharedValues.strId, videoId);
        dataa.put(SharedValues.strT, String.valueOf(2));

        String result = HttpUtils.post(SharedValues.str_link_to_google_compute_host + SharedValues.str_link_to_google_compute_page_convert, dataa);
        if (result != null)
        {
            try
            {
                JSONObject json = new JSONObject(result);
                if ((json.length() > 0))
                {
                    if (SharedValues.option_hd_general && isWifi() && json.has(SharedValues.str720p))
                    {
                        downloadLink = json.getString(SharedValues.str720p);
                    } else if (SharedValues.option_hd_mobile && isMobile() && json.has(SharedValues.str720p))
                    {
                        downloadLink = json.getString(SharedValues.str720p);
                    } else
                    {
                        downloadLink = json.getString(SharedValues.str360p);
                    }
                    return downloadLink;
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return downloadLink;
    }


    /**
     * Scans the fetched page for a redirect.php?video= link, prefixes it with a decrypted base
     * address and, when HD is allowed on the current network, adds a decrypted parameter set to 1.
     * The result is the Location that HttpUtils.getRedirectLocation resolves from it.
     */
    private String extractMp4UrlFromYoutubeInMp4(String videoLink)
    {
        HashMap<String, String> dataa = new HashMap<>();
        try
        {
            String result = HttpUtils.get(StringCipher.getInstance().decryptedstr(getString(R.string.str_brazers)) + URLEncoder.encode(videoLink, StringCipher.getInstance().decryptedstr(getString(R.string.str_microevolutions))));
            if (result != null)
            {
                Pattern p = Pattern.compile("[\"](redirect\\.php\\?video=[^\"]*)");
                Matcher m = p.matcher(result);
                if (m.find())
                {
                    result = StringCipher.getInstance().decryptedstr(getString(R.string.str_enplanes)) + m.group(1);
                    if (SharedValues.option_hd_general && isWifi())
                    {
                        result += SharedValues.strAmpercentMark + StringCipher.getInstance().decryptedstr(getString(R.string.str_niellos)) + SharedValues.strEquationMark + String.valueOf(1);
                    } else if (SharedValues.option_hd_mobile && isMobile())
                    {
                        result += SharedValues.strAmpercentMark + StringCipher.getInstance().decryptedstr(getString(R.string.str_niellos)) + SharedValues.strEquationMark + String.valueOf(1);
                    }
                }
                return HttpUtils.getRedirectLocation(result);
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
