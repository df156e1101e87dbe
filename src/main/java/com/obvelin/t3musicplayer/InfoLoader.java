/*
 * Sends the ids of one batch of tracks in a single request to the info endpoint with mKey, then
 * matches each returned item to tracks by id. Each match gets its duration from the duration
 * pattern, its view count, and a like percentage. onPostExecute runs on the UI thread: success
 * calls onAllInfoLoaded, and failure only passes the adapter to
 * MyWoodenwareEdited.notifyDatasetChanged. Tracks are changed in place from the background thread.
 */
package com.obvelin.t3musicplayer;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the details of a page of results (duration, views, rating) from the video-info
 * endpoint with the key that found them, fills the tracks, and tells the search screen when all
 * are loaded. Cancelled when a new search starts.
 */
class InfoLoader extends AsyncTask<ArrayList<Track>, Void, Boolean> {
    private final String mKey;
    private final SearchListener mListener;
    private final RecyclerView.Adapter mAdapter;

    InfoLoader(String key, SearchListener listener, RecyclerView.Adapter adapter) {
        mKey = key;
        mListener = listener;
        mAdapter = adapter;
    }

    @SafeVarargs
    @Override
    protected final Boolean doInBackground(ArrayList<Track>... lists) {
        ArrayList<Track> tracks = lists[0];
        StringBuilder ids = new StringBuilder();
        for (Track t : tracks) {
            if (ids.length() > 0) ids.append(SharedValues.symComma);
            ids.append(t.id);
        }
        String result = HttpUtils.get(SharedValues.str_link_for_loading_batch_info + mKey
                + SharedValues.strAmpercentMark + SharedValues.strId + SharedValues.strEquationMark + ids);
        // Cancellation is checked only here, after the request. AsyncTask calls onCancelled
        // instead of onPostExecute once the task is cancelled.
        if (result == null || isCancelled()) return false;
        try {
            JSONArray items = new JSONObject(result).getJSONArray(SharedValues.strItems);
            Pattern pDuration = Pattern.compile(SharedValues.strPatternDuration);
            // Every item is compared with every track, so duplicate ids are all filled. Tracks
            // missing from the answer keep their values.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                for (Track t : tracks) {
                    if (!t.id.equals(item.getString(SharedValues.strId))) continue;
                    // getJSONObject throws when contentDetails is missing, which fails the whole
                    // batch, even for tracks already filled.
                    Matcher m = pDuration.matcher(item.getJSONObject(SharedValues.strContentDetails).getString(SharedValues.strDuration));
                    if (m.matches()) {
                        // An absent group counts as 0. Hours 1, minutes 2 and seconds 3 give
                        // (1*60+2)*60+3 = 3723 s, which is 3723000 ms.
                        int hours = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
                        int minutes = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                        int seconds = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                        t.duration = PlayerUtils.getTotleDuration(((hours * 60 + minutes) * 60 + seconds) * 1000);
                    }
                    JSONObject statistics = item.getJSONObject(SharedValues.strStatistics);
                    // optString keeps the current viewCount when the field is absent.
                    t.viewCount = statistics.optString(SharedValues.strViewCount, t.viewCount);
                    long likes = statistics.optLong(SharedValues.strLikeCount);
                    long dislikes = statistics.optLong(SharedValues.strDislikeCount);
                    // 90 likes and 10 dislikes give 100*90/100 = 90.0. With no votes, the old
                    // rating stays, which also avoids dividing by zero.
                    if (likes + dislikes > 0) t.rating = 100f * likes / (likes + dislikes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // loaded is false both for a failed request and for a parse error.
        if (loaded) {
            mListener.onAllInfoLoaded();
        } else {
            MyWoodenwareEdited.notifyDatasetChanged(mAdapter);
        }
    }
}
