/*
 * Checks in the background whether an update is available and reports the outcome to a listener.
 * The listener's checkStarted call happens before the background work, and checkFinished follows
 * with the result. The background step decrypts an address held in a string resource, fetches its
 * text and compares it as an integer against a fixed threshold.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class UpdaterClass extends AsyncTask<Void, Void, Boolean> {
    private final WeakReference<Context> mContext;
    private final UpdaterClassListener listener;

    interface UpdaterClassListener {
        void checkStarted();
        void checkFinished(boolean isUpdateAvailable);
    }

    UpdaterClass(Context ctx, UpdaterClassListener uListener) {
        mContext = new WeakReference<Context>(ctx);
        this.listener = uListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.listener.checkStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String s = HttpUtils.get(StringCipher.getInstance().decryptedstr(mContext.get().getString(R.string.str_centralizing)));
            // The fetched text must parse as an integer: "82" gives true, "81" gives false, and
            // non-numeric text is caught below and gives false.
            return Integer.parseInt(s) > 81;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        this.listener.checkFinished(b);
    }
}
