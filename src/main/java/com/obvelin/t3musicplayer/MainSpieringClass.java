/*
 * An IntentService, so onHandleIntent runs on a worker thread, one intent at a time. It streams
 * the file in 8 KB chunks, sending a percentage after each chunk when the length is known. Any
 * failure deletes the partial file and sends FAILED.
 */
package com.obvelin.t3musicplayer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Started by the banned screen: downloads the replacement app to str_PathForDownloadYT3 and
 * broadcasts its progress (7344), its end (7361) or its failure (7333) on strProgressBanned.
 */
public class MainSpieringClass extends IntentService {
    static final int PROGRESS = 7344;
    static final int DONE = 7361;
    static final int FAILED = 7333;

    public MainSpieringClass() {
        super(SharedValues.strBanned_service_constructor);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File apk = new File(SharedValues.str_PathForDownloadYT3);
        try {
            // Creates any missing parent folders. The result is ignored, and a write failure
            // surfaces later as an exception.
            apk.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(SharedValues.str_link_to_yt3dl + ".apk").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200 becomes an exception, so it takes the same
            // delete-and-FAILED path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + connection.getResponseCode());
            long length = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // The percentage is computed in long before the cast: 4096 of 8192 bytes gives 50.
                // An unknown length (-1) sends no progress.
                if (length > 0) send(PROGRESS, (int) (100 * done / length));
            }
            out.close();
            in.close();
            // DONE always carries 100, even when no progress was sent.
            send(DONE, 100);
        } catch (Exception e) {
            e.printStackTrace();
            apk.delete();
            send(FAILED, 0);
        }
    }

    /**
     * Local broadcast, so only receivers inside this app process get the state.
     */
    private void send(int action, int progress) {
        Intent state = new Intent(SharedValues.strProgressBanned);
        state.putExtra(SharedValues.strAction, action);
        state.putExtra(SharedValues.strProgress, progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(state);
    }
}
