package com.obvelin.t3musicplayer;

import android.media.MediaPlayer;
import android.os.AsyncTask;

// AsyncTask that generates a direct mp3 link for a track and then prepares the MediaPlayer with it.
class PreviewTask extends AsyncTask<Void, Void, Boolean> {
    private final Track t;
    private final MediaPlayer mPlayer;
    private final SearchFragment.MyRecyclerViewAdapter mAdapter;
    private final int mPosition;

    PreviewTask(Track t, MediaPlayer mPlayer,
                                      SearchFragment.MyRecyclerViewAdapter adapter, int position) {
        this.t = t;
        this.mPlayer = mPlayer;
        this.mAdapter = adapter;
        this.mPosition = position;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // null is passed as the position argument.
        return t.generateDireckLinkToMp3(null);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // If not cancelled and the link was generated, set it as data source and prepare the player async;
        // if the link could not be generated, turn preview mode off.
        if (!isCancelled() && success) {
            try {
                // If setDataSource or prepareAsync throws, the preview ends as a failed link does.
                mPlayer.setDataSource(t.directLinkToMp3);
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        if (!success) {
            // The failure branch is taken even if the task was cancelled, so a failed link always
            // clears both flags, ends the preview's player and refreshes the row at mPosition.
            t.isPreparingMp3 = false;
            t.isPreviewingMp3 = false;
            SearchFragment.ViewHolderRecycler.destroyPlayer();
            MyWoodenwareEdited.notifyDatasetChanged(mAdapter, mPosition);
        }
    }

}
