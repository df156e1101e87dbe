/*
 * Runs link generation for one track on a background thread, with listener callbacks around it on
 * the UI thread: preExecute before it starts, then postExecute with the boolean outcome.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

// AsyncTask that generates a direct mp3 link for a track and reports the result to the listener.
class DirectLinkTask extends AsyncTask<Integer, Void, Boolean> {
    /**
     * Held weakly, but doInBackground reads it without a null check, so the Context must stay
     * reachable until the work runs.
     */
    private final WeakReference<Context> mContext;
    private final TaskListener mListener;

    DirectLinkTask(Context context, TaskListener listener) {
        mContext = new WeakReference<>(context);
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.preExecute();
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        // Only the first argument is read; execute needs at least one Integer.
        int position = integers[0];
        Track t = new Track(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_boehmite)));
        // Appends the id of the Track built above to a decrypted resource prefix.
        t.videoLink = StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_geopressured)) + t.id;
        t.context = mContext;
        return t.generateDireckLinkToMp3(position);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        mListener.postExecute(b);
    }

}
