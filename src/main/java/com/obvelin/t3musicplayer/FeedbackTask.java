/*
 * Posts a feedback message on a background thread and reports to a TaskListener before and after.
 * The caller passes the type, text and contact as the three execute arguments, in that order.
 * doInBackground adds the user's language, the package name and a fixed version number, then posts
 * the form. The response string goes to postExecute on the UI thread.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts feedback (type, text, contact) to the feedback page in background
 */
class FeedbackTask extends AsyncTask<String, Void, String> {
    private final TaskListener mListener;
    /**
     * Held weakly so that the task does not keep the Context alive.
     */
    private final WeakReference<Context> mContext;

    FeedbackTask(Context context, TaskListener listener) {
        mContext = new WeakReference<Context>(context);
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.preExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold at least three strings: type, text and contact.
        String type = params[0];

        String text = params[1];

        String contact = params[2];

        Map<String, String> data = new HashMap<>();
        data.put(SharedValues.strType, type);

        data.put(SharedValues.strText, text);

        data.put(SharedValues.strLan, UserInfo.getInstance(mContext.get()).language);

        data.put(SharedValues.strContact, contact);

        data.put(SharedValues.strPn, mContext.get().getPackageName());

        // The fixed number 81 is sent under the strVer key.
        data.put(SharedValues.strVer, String.valueOf(81));

        return HttpUtils.post(SharedValues.str_link_to_google_compute_host + SharedValues.str_link_to_google_compute_page_feedback, data);
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // Passes the raw string returned by HttpUtils.post to the listener.
        mListener.postExecute(result);
    }
}
