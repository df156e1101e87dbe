/*
 * Receives the intents that the notification's buttons start and turns each one into a call on the
 * player activity that setContext stored or, for stop, into two commands to
 * MainDisinfestationsEdited. Each start is handled at once, and then the service stops itself.
 */
package com.obvelin.t3musicplayer;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the notification's buttons start: each action drives the player activity as its
 * own buttons would.
 */
public class ActivityBaldyEdited extends Service {
    static final String ACTION_PREVIOUS = "com.obvelin.t3musicplayer.notification.PREVIOUS";
    static final String ACTION_PLAYPAUSE = "com.obvelin.t3musicplayer.notification.PLAYPAUSE";
    static final String ACTION_NEXT = "com.obvelin.t3musicplayer.notification.NEXT";
    static final String ACTION_STOP = "com.obvelin.t3musicplayer.notification.STOP";

    /**
     * Null until setContext runs. While it is null, every action is ignored and the start only
     * stops the service.
     */
    private static CustomReplanted2 player;

    static void setContext(Activity activity) {
        player = (CustomReplanted2) activity;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (player != null && action != null) {
            if (action.equals(ACTION_PREVIOUS)) {
                player.playPrevious();
            } else if (action.equals(ACTION_PLAYPAUSE)) {
                // Goes through the activity's click handler with its bottom play image, so
                // play/pause acts as a tap on that button.
                player.onClick(player.imgPlayBottom);
            } else if (action.equals(ACTION_NEXT)) {
                player.playNext();
            } else if (action.equals(ACTION_STOP)) {
                // Stops the song and takes the notification away.
                MainDisinfestationsEdited.mShowingNotification = false;
                // The flag is cleared before both commands are sent, and the stop command goes
                // before the notification update.
                startService(new Intent(this, MainDisinfestationsEdited.class)
                        .putExtra("cmd", MainDisinfestationsEdited.ACTION_STOP));
                startService(new Intent(this, MainDisinfestationsEdited.class)
                        .putExtra("cmd", MainDisinfestationsEdited.ACTION_UPDATE_NOTIFICATION));
            }
        }
        // Stops the service only if no later start has arrived. START_NOT_STICKY keeps the system
        // from recreating the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
