package com.obvelin.t3musicplayer;

import android.os.AsyncTask;

/**
 * Sends a GET request to the given URL in background
 */
class PrefetchTask extends AsyncTask<String, Void, Void>
{
    @Override
    protected Void doInBackground(String... params)
    {
        // params[0] is the URL; the response is discarded.
        HttpUtils.get(params[0]);

        return null;
    }

}
