/*
 * Plays one song at a time through a single static MediaPlayer, driven by command strings sent as
 * the "cmd" extra of start intents. onStartCommand passes each command to setCommand, which
 * rebuilds the player and prepares it asynchronously; onPrepared then starts playback, takes a
 * wake lock, updates the activity's controls and posts the ongoing notification. The service's
 * instances share the player, the current song (sItem), the state (mState) and the activity
 * (playerMainActivity) through static fields. setSongItem is expected to run before PLAY, because
 * initMediaPlayer reads the stored song and most paths dereference the stored activity without a
 * null check. Notification buttons send service intents to ActivityBaldyEdited, and gotoIdleState
 * cancels the notification.
 */
package com.obvelin.t3musicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;

@SuppressLint("NewApi")
public class MainDisinfestationsEdited extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * One id is used for notify in updateNotification, for each Picasso load that re-posts the
     * notification, and for cancel in gotoIdleState, so they all address the same single
     * notification.
     */
    private static final int PLAYBACKSERVICE_NOTIFICATION_ID = 13;
    /**
     * Static, so one player is shared by the service's instances; it is null before the first PLAY
     * and after stop, a stream error or onDestroy.
     */
    public static MediaPlayer stream;
    /**
     * Within this class it is only written, set to 0 by streamErrorHandler.
     */
    public static int serviceAvailable;
    /**
     * A new lock is taken in each onPrepared, and onDestroy releases the current one.
     */
    public static PowerManager.WakeLock wl;
    /**
     * onPrepared uses this instance as the Context for the power service and the app name string.
     */
    static MainDisinfestationsEdited mInstance = null;
    /**
     * Set only by setSongItem; toggleButtons, onPrepared and updateNotification dereference it
     * directly.
     */
    static CustomReplanted2 playerMainActivity;
    /**
     * When false, updateNotification and updateNotificationPlayState do nothing, and setCommand's
     * UPDATE and PAUSE branches cancel the notification instead.
     */
    static boolean mShowingNotification;
    /**
     * setCommand compares the "cmd" extra against these strings; ACTION_PREVIOUS has no branch
     * there, so that command changes nothing.
     */
    static String ACTION_PLAY = "com.obvelin.t3musicplayer.action.PLAY";
    static String ACTION_PAUSE = "com.obvelin.t3musicplayer.action.PAUSE";
    static String ACTION_STOP = "com.obvelin.t3musicplayer.action.STOP";
    static String ACTION_NEXT = "com.obvelin.t3musicplayer.action.NEXT";
    static String ACTION_PREVIOUS = "com.obvelin.t3musicplayer.action.PREVIOUS";
    static String ACTION_UPDATE_NOTIFICATION = "com.obvelin.t3musicplayer.action.UPDATE";
    private static String songTitle = "";
    /**
     * setCommand's PLAY and NEXT both play whatever this holds, since setSongItem overwrites its
     * fields rather than replacing the object.
     */
    static Song sItem = new Song();
    /**
     * Starting at Retrieving means that, before any song has prepared, PAUSE takes the restart
     * branch and startMusic does nothing.
     */
    static State mState = State.Retrieving;
    /**
     * Passed to toggleButtons: PLAY once playback stops, pauses or fails, STOP once it is running.
     */
    static String PLAY = "play";
    static String STOP = "stop";
    static String PAUSE = "pause";
    Handler mNotificationHandelr = new Handler();
    private RemoteViews mSmallNotificationView;
    private RemoteViews mLargeNotificationView;
    private Notification mNotification;
    private String TAG = "Notification Player";
    /**
     * Changes only through setBufferPosition, so getBufferPercentage returns 0 until that is
     * called.
     */
    private int mBufferPosition;

    @Override
    public void onCreate() {
        mInstance = this;
    }

    /**
     * Delegates the button change to the stored activity, with PLAY or STOP as likevalue.
     */
    public void toggleButtons(ImageView view, String likevalue) {
        playerMainActivity.toggleButtons(view, likevalue);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is refused, so every command reaches the service through onStartCommand.
        return null;
    }

    String cmdStr;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent, and in that case no command
        // runs.
        if (intent != null) {
            try {
                cmdStr = intent.getStringExtra("cmd");
                if (cmdStr != null)
                    setCommand(cmdStr);
            } catch (Exception e) {
                e.printStackTrace();
                // Cancels the notification if reading the extra or running the command throws.
                gotoIdleState();
            }
        }
        // Asks the system to recreate the service after it is killed; the recreated service gets
        // the null intent handled above.
        return START_STICKY;
    }

    /**
     * PLAY and NEXT both discard the current player and prepare sItem's URL from the beginning.
     * PAUSE acts as a toggle. Every exception is printed and swallowed, so a failed command leaves
     * the state as it was when the exception was thrown.
     */
    public void setCommand(String cmd) {
        try {
            if (cmd.equals(ACTION_UPDATE_NOTIFICATION)) {
                if (mShowingNotification) {
                    updateNotification();
                } else
                    gotoIdleState();
            } else if (cmd.equals(ACTION_PLAY)) {
                System.out.println("ACTION_ PLAY Service");
                // createMediaPlayer releases the previous player first, so an old song never keeps
                // playing under the new one.
                createMediaPlayer();
                initMediaPlayer();
            } else if (cmd.equals(ACTION_STOP)) {
                System.out.println("ACTION_STOP Service");
                if (stream != null) {
                    // A player that is still Preparing is not stopped. For example, STOP sent
                    // right after PLAY does nothing, and onPrepared still starts that song.
                    if (stream.isPlaying() || mState.equals(State.Paused)) {
                        stop(true);
                    }
                }
            } else if (cmd.equals(ACTION_PAUSE)) {
                // Paused resumes, Playing pauses, and any other state (Retrieving, Preparing,
                // Stopped) rebuilds the player. For example, after STOP the state is Stopped, so
                // PAUSE prepares the same song again.
                if (mState.equals(State.Paused)) {
                    System.out.println("Music start");
                    startMusic();
                    if (mShowingNotification) {
                        updateNotification();
                    } else
                        gotoIdleState();
                } else if (mState.equals(State.Playing)) {
                    System.out.println("Music Pause");
                    pauseMusic();
                    if (mShowingNotification) {
                        updateNotification();
                    } else
                        gotoIdleState();
                } else {
                    System.out.println("music is restarted");
                    createMediaPlayer();
                    initMediaPlayer();
                }
            } else if (cmd.equals(ACTION_NEXT)) {
                createMediaPlayer();
                initMediaPlayer();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the six fields into the shared sItem instead of keeping the caller's object. Casting
     * the activity throws ClassCastException for any Activity that is not a CustomReplanted2.
     */
    public static void setSongItem(Song item, Activity a) {

        sItem.setSongId(item.getSongId());
        sItem.setSongName(item.getSongName());
        sItem.setSongArtistName(item.getSongArtistName());
        sItem.setImageUrl(item.getImageUrl());
        sItem.setSongUrl(item.getSongUrl());
        sItem.setInList(item.getIsInList());
        playerMainActivity = (CustomReplanted2) a;
    }

    void createMediaPlayer() {
        // Releasing first frees the old player's resources before it is replaced; the listeners
        // are then attached to the new one.
        if (stream != null)
            stream.release();
        stream = new MediaPlayer();
        stream.setOnPreparedListener(this);
        stream.setOnErrorListener(this);
        stream.setOnBufferingUpdateListener(this);
        stream.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Resets the player and, when the URL is non-empty, sets it as the source before preparing
     * asynchronously. Playback starts only in onPrepared. A source that cannot be opened is shown
     * as an error; other setup exceptions are swallowed, and the state becomes Preparing.
     */
    private void initMediaPlayer() {

        try {
            stream.reset();
            if (!sItem.getSongUrl().equals("")) {
                System.out.println(sItem.getSongUrl());
                stream.setDataSource(sItem.getSongUrl());
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
            // A source that cannot be opened never prepares: the error is shown instead.
            streamErrorHandler();
            return;
        }

        try {
            // Preparation runs off the calling thread, and onPrepared or onError reports the
            // outcome later.
            stream.prepareAsync();
        } catch (IllegalStateException e) {
        }

        // Preparing is what onError checks to send a failure before playback to streamErrorHandler
        // instead of retrying.
        mState = State.Preparing;
    }

    /**
     * Retrieving before any song, Preparing after prepareAsync, Playing after onPrepared or
     * startMusic, Paused after pauseMusic, and Stopped after stop or streamErrorHandler.
     */
    enum State {
        Retrieving, Stopped, Preparing, Playing, Paused
    }

    @Override
    public void onDestroy() {
        System.out.println("service is destroy");
        // Releases the player and the wake lock so neither outlives the service, then removes the
        // notification.
        if (stream != null) {

            stream.release();
            stream = null;
        }
        if (wl != null && wl.isHeld()) {
            wl.release();
            wl = null;
        }
        gotoIdleState();
    }

    /**
     * Expects stream to be non-null, because it resets and releases the player directly. Setting
     * serviceAvailable to 0, nulling stream and the Stopped state mark that no player exists.
     */
    public void streamErrorHandler() {
        // The toast appears at the top centre of the screen, offset 100 pixels downward.
        Toast t = Toast.makeText(this, "Network error", Toast.LENGTH_LONG);
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        t.show();
        // Both play buttons return to their play image, since nothing is playing any more.
        toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
        toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
        serviceAvailable = 0;
        stream.reset();
        stream.release();
        stream = null;
        mState = State.Stopped;
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        // Acquires a screen-dim wake lock with no timeout. It stays held until the next song's
        // onPrepared or onDestroy releases it.
        PowerManager pm = (PowerManager) mInstance.getSystemService(Context.POWER_SERVICE);
        // Releasing the lock from the previous song keeps only one lock held at a time.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, mInstance.getResources().getString(R.string.app_name));
        wl.acquire();
        stream.start();
        playerMainActivity.initTunnelPlayerWorkaround();
        playerMainActivity.init();
        // Playing is set before updateNotification because that method picks the pause icon from
        // mState.
        mState = State.Playing;
        updateNotification();
        playerMainActivity.mediaFileLengthInMilliseconds = stream.getDuration();
        System.out.println("Song Duration =" + playerMainActivity.mediaFileLengthInMilliseconds);
        toggleButtons(playerMainActivity.imgPlayBottom, STOP);
        toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);
        // A failure in the activity's seek bar updater is printed only, and playback continues.
        try {
            playerMainActivity.primarySeekBarProgressUpdater();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {// can workout error using what
        // A song that fails before it starts would fail again: the error is shown instead.
        if (mState == State.Preparing) {
            streamErrorHandler();
            return true;
        }
        // An error during playback restarts the current song with a new player from its beginning,
        // using the PLAY path.
        stream.release();
        setCommand(ACTION_PLAY);
        return false;
    }

    public void pauseMusic() {
        // Acting only in Playing keeps pause from being called on a player that has not finished
        // preparing.
        if (mState.equals(State.Playing)) {
            stream.pause();
            mState = State.Paused;
            updateNotificationPlayState();
            toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
            toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
        }
    }

    public void startMusic() {
        // Start is refused while no prepare has finished, which covers Retrieving and Preparing.
        if (!mState.equals(State.Preparing) && !mState.equals(State.Retrieving)) {
            stream.start();
            mState = State.Playing;
            updateNotificationPlayState();
            toggleButtons(playerMainActivity.imgPlayBottom, STOP);
            toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);
            try {
                playerMainActivity.primarySeekBarProgressUpdater();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stop(boolean remove_status_icon) {
        // The null check makes a repeated STOP do nothing. Afterwards stream is null, the state is
        // Stopped and the notification is cancelled.
        if (stream != null) {
            stream.stop();
            stream.release();
            stream = null;
            mState = State.Stopped;
            toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
            toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
            gotoIdleState();
        }
    }

    public int getMusicDuration() {
        // Expects a player that exists; stream is null before PLAY and after stop or a stream
        // error.
        return stream.getDuration();
    }

    public int getBufferPercentage() {
        return mBufferPosition;
    }

    protected void setBufferPosition(int progress) {
        mBufferPosition = progress;
    }

    /**
     * Rebuilds both views on every call, so the notification follows the current sItem and mState.
     */
    public void updateNotification() {
        if (mShowingNotification) {
            Log.d(TAG, "updateNotification");
            String artistName = "Untitle";
            String songName = "Untitle";
            if (MainDisinfestationsEdited.sItem != null) {
                artistName = sItem.getSongArtistName();
                songName = sItem.getSongName();
            }
            ActivityBaldyEdited.setContext(playerMainActivity);
            Intent intent = new Intent(ActivityBaldyEdited.ACTION_PREVIOUS, null, this, ActivityBaldyEdited.class);
            // All four service PendingIntents use request code 0, but their actions differ, so
            // FLAG_UPDATE_CURRENT keeps four separate intents instead of overwriting one.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intentPlayPause = new Intent(ActivityBaldyEdited.ACTION_PLAYPAUSE, null, this, ActivityBaldyEdited.class);
            PendingIntent pendingIntentPlayPause = PendingIntent.getService(this, 0, intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intentnext = new Intent(ActivityBaldyEdited.ACTION_NEXT, null, this, ActivityBaldyEdited.class);
            PendingIntent pendingIntentNext = PendingIntent.getService(this, 0, intentnext, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intent2 = new Intent(ActivityBaldyEdited.ACTION_STOP, null, this, ActivityBaldyEdited.class);
            PendingIntent resultPendingIntent2 = PendingIntent.getService(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            // Expanded notification views (bigContentView) exist from API 16, so the large view
            // and the artwork loads are built only there; the small layout also depends on the API
            // level.
            if (Build.VERSION.SDK_INT >= 16) {// for >=JellyBean4.1
                mSmallNotificationView = new RemoteViews(getPackageName(), R.layout.my_tragacanths);
            } else {
                mSmallNotificationView = new RemoteViews(getPackageName(), R.layout.my_homed);
            }
            mSmallNotificationView.setTextViewText(R.id.view_somberly, songName);
            if (TextUtils.isEmpty(songName))
                mSmallNotificationView.setTextViewText(R.id.view_subtract, artistName);
            else
                mSmallNotificationView.setTextViewText(R.id.view_subtract, artistName);
            if (mState == State.Playing)
                mSmallNotificationView.setImageViewResource(R.id.view_dognaps, R.drawable.btnpauseselector);
            else
                mSmallNotificationView.setImageViewResource(R.id.view_dognaps, R.drawable.btnplayselector);
            mSmallNotificationView.setOnClickPendingIntent( R.id.view_dognaps, pendingIntentPlayPause);
            mSmallNotificationView.setOnClickPendingIntent(R.id.view_chrisma, pendingIntentNext);
            mSmallNotificationView.setOnClickPendingIntent(R.id.my_mutuality, resultPendingIntent2);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(songName)
                    .setContentText("Content Name")
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContent(mSmallNotificationView);
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(this, CustomReplanted2.class);
            // SINGLE_TOP reuses the activity when it is already on top instead of stacking a
            // second copy.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mNotification = mBuilder.build();
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                mLargeNotificationView = new RemoteViews(getPackageName(), R.layout.v_quey);
                mLargeNotificationView.setTextViewText(R.id.v_sequestrum, songName);
                mLargeNotificationView.setTextViewText(R.id.custom_plebiscite, artistName);
                mLargeNotificationView.setTextViewText(R.id.view_propel, PlayerUtils.getTotleDuration(playerMainActivity.mediaFileLengthInMilliseconds));
                if (mState == State.Playing)
                    mLargeNotificationView.setImageViewResource(R.id.view_hydrangeas, R.drawable.btnpauseselector);
                else
                    mLargeNotificationView.setImageViewResource(R.id.view_hydrangeas, R.drawable.btnplayselector);
                mLargeNotificationView.setOnClickPendingIntent(R.id.my_bloater, pendingIntent);
                mLargeNotificationView.setOnClickPendingIntent(R.id.view_hydrangeas, pendingIntentPlayPause);
                mLargeNotificationView.setOnClickPendingIntent(R.id.custom_vestless, pendingIntentNext);
                mLargeNotificationView.setOnClickPendingIntent(R.id.my_gal, resultPendingIntent2);
                mNotification.bigContentView = mLargeNotificationView;
                //Load image into notification using picasso
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        loadImageIntoNotification(getApplicationContext(), sItem.getImageUrl(), mSmallNotificationView, R.id.v_fluerics, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification, 50, true);
                        loadImageIntoNotification(getApplicationContext(), sItem.getImageUrl(), mLargeNotificationView, R.id.my_climactically, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification, 50, true);
                    }
                });
            }
            NotificationManager mnotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Posts the notification, or replaces the one already shown under id 13.
            mnotificationManager.notify(PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
        }
    }

    public void updateNotificationPlayState() {
        // Only the play/pause icon is swapped, without rebuilding the notification. Both views
        // stay null until updateNotification has run once, hence the null checks.
        if (mShowingNotification) {
            Log.d(TAG, "updateNotificationPlayState()");
            int iconImageId;
            if (mState == State.Playing)
                iconImageId = R.drawable.btnpauseselector;
            else
                iconImageId = R.drawable.btnplayselector;
            if (mLargeNotificationView != null)
                loadDrawableIntoNotification(getApplicationContext(), iconImageId, mLargeNotificationView,
                        R.id.view_hydrangeas, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
            if (mSmallNotificationView != null)
                loadDrawableIntoNotification(getApplicationContext(), iconImageId, mSmallNotificationView,
                        R.id.view_dognaps, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
        }
    }

    public static void loadDrawableIntoNotification(final Context ctx, final int drawableId, RemoteViews v, final int imageViewId, final int notificationId, Notification notification) {

        // Picasso loads the drawable into the view and then re-posts the notification so the
        // change shows.
        Picasso.with(ctx).load(drawableId).into(v, imageViewId, notificationId, notification);
    }

    public static void loadImageIntoNotification(final Context ctx, final String uri, RemoteViews v, final int imageViewId, final int notificationId, Notification notification, int dimen, boolean isArtWork) {
        // A null or empty URL falls back to the bundled blank artwork, so the image slot is filled
        // either way; both images are resized to dimen by dimen pixels, 50 in updateNotification.
        if (uri != null && !TextUtils.isEmpty(uri)) {
            Picasso.with(ctx).load(uri).resize(dimen, dimen).into(v, imageViewId, notificationId, notification);
        } else {
            Picasso.with(ctx).load(R.drawable.songs_blankart).resize(dimen, dimen).into(v, imageViewId, notificationId, notification);
        }
    }

    /**
     * Removes the notification only; the player is left as it is.
     */
    private void gotoIdleState() {
        System.out.println("Notification go to idle state");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PLAYBACKSERVICE_NOTIFICATION_ID);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away therefore removes the notification, but a playing stream keeps
        // playing.
        gotoIdleState();
    }
}
