/*
 * Sends a GET to a fixed host in the background and reports to a listener whether it answered with
 * status 200. The listener gets onCheckStarted before the request, then onServerOnline or
 * onServerOffline once it finishes.
 */
package com.obvelin.t3musicplayer;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class ServerStatusChecker extends AsyncTask<String, Void, Integer> {


    interface ServerStatusCheckerListener {
        void onCheckStarted();

        void onServerOnline();

        void onServerOffline();
    }

    /**
     * Must be non-null, since each callback is called on it without a check.
     */
    private final ServerStatusCheckerListener listener;

    ServerStatusChecker(ServerStatusCheckerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onCheckStarted();
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // Stays null when connecting or reading fails, which onPostExecute treats as offline.
        Integer serverStatusCode = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
                    SharedValues.str_link_to_google_compute_host).openConnection();
            httpURLConnection.setRequestMethod(SharedValues.strGET);
            // This bounds only connecting; no read timeout is set.
            httpURLConnection.setConnectTimeout(4000); //set timeout to 4 seconds
            httpURLConnection.connect();
            serverStatusCode =  httpURLConnection.getResponseCode();
        } catch (IOException e) {
            // an unreachable server leaves the status code null
        }
        return serverStatusCode;
    }

    @Override
    protected void onPostExecute(Integer serverStatusCode) {
        super.onPostExecute(serverStatusCode);
        // Any other code, such as 404 or 503, also counts as offline.
        if (serverStatusCode != null && serverStatusCode == 200) {
            listener.onServerOnline();
        } else {
            listener.onServerOffline();
        }
    }

}
