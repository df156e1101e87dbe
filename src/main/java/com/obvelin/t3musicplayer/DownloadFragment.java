/*
 * Shows the list of music and video downloads in a RecyclerView and keeps each row in step with
 * download events from a service. The fragment loads the saved downloads from DownloadsDatabase
 * into a static adapter, then relays queued, started, progress, finished, cancelled and failed
 * events to it. Music rows keep a positive idx and video rows store the negated idx, so the mp4
 * handlers match on -idx. Taps come back from the view holders through RecyclerViewClickListener:
 * a tap opens a finished file, a long press offers to share it, and the row button either asks
 * CustomRatersModified to cancel or deletes the file, its database and MediaStore entries and the
 * row. The static adapter lives until onDestroy, whose destroy call clears it and sets it to null.
 */
package com.obvelin.t3musicplayer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the adapter's click listener, so item taps and long presses land in
 * recyclerViewItemClicked and recyclerViewItemLongClicked below.
 */
public class DownloadFragment extends Fragment implements RecyclerViewClickListener {

    /**
     * Context from onAttach; the row button handlers use it to start the service, show dialogs and
     * reach the database, and fall back to getActivity() when it is null.
     */
    public Context mContext;
    /**
     * Static, so one adapter and its rows outlive a recreated view and are shared by every
     * instance of this fragment; destroy() sets it back to null.
     */
    public static DownloadListAdapterRecycler mRecyclerAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the adapter also nulls the static field, so the next onCreate reloads the
        // rows from the database instead of reusing the old ones.
        if(mRecyclerAdapter!=null)
        {
            mRecyclerAdapter.destroy();
        }
    }
    /***********************************************************************************************
     * INITS
     * *********************************************************************************************
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built only once; while the static adapter exists, its in-memory rows with their live
        // progress are kept instead of being reloaded.
        if(mRecyclerAdapter==null) {
            mRecyclerAdapter = new DownloadListAdapterRecycler(this);
            mRecyclerAdapter.init(getAllDownloadsFromDatabase());
        }
    }

    /***********************************************************************************************
     * ON CREATE
     * *********************************************************************************************
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_glycerinated, container, false);

        // Same guard as onCreate, for the case where the static field was cleared in between, for
        // example by another instance's onDestroy.
        if(mRecyclerAdapter==null) {
            mRecyclerAdapter = new DownloadListAdapterRecycler(this);
            mRecyclerAdapter.init(getAllDownloadsFromDatabase());
        }
        RecyclerView mRecyclerView = rootView.findViewById(R.id.view_evens);

        // No item animator, so the frequent notifyItemChanged calls from progress updates redraw
        // rows without running a change animation each time.
        mRecyclerView.setItemAnimator(null);

        // Adapter changes never change the RecyclerView's own size, so it can skip a full relayout
        // when rows are inserted, changed or removed.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mRecyclerLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mRecyclerLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the soft keyboard whenever the options menu is built for this page.
        MyWoodenwareEdited.hideKeyboard(getActivity());
    }


    /***********************************************************************************************
     * GET DOWNLOADS
     * *********************************************************************************************
     */

    private ArrayList<Track> getAllDownloadsFromDatabase() {
        // Each stored download comes back as a Track, and this list becomes the adapter's rows.
        return DownloadsDatabase.getInstance(getActivity()).getAllDownloadsAsTrack();
    }

    /***********************************************************************************************
     * PUBLIC METHODS
     * *********************************************************************************************
     */

    public void onDownloadMp4Finished(Track t) {
        // Each relay below forwards a service event to the adapter and drops it when the adapter
        // is null, as it is after onDestroy.
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp4Finished(t);
    }

    public void onDownloadMp3Finished(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp3Finished(t);
    }


    public void onDownloadMp4Started(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp4Started(t);
    }

    public void onDownloadMp3Started(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp3Started(t);
    }

    public void onDownloadMp4Cancelled(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp4Cancelled(t);
    }

    public void onDownloadMp3Cancelled(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp3Cancelled(t);
    }

    public void onDownloadMp4Failed(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp4Failed(t);
    }

    public void onDownloadMp3Failed(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp3Failed(t);
    }

    /**
     * idx is the positive track index sent with the event; the adapter negates it to find the
     * video row.
     */
    public void onDownloadMp4Progress(int idx, int progressMp4, String size) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp4Progress(idx, progressMp4, size);
    }

    public void onDownloadMp3Progress(int idx, int i, String size) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp3Progress(idx, i, size);
    }

    public void onDownloadMp4Queued(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp4Queued(t);
    }

    public void onDownloadMp3Queued(Track t) {
        if (mRecyclerAdapter != null) mRecyclerAdapter.onDownloadMp3Queued(t);
    }

    /***********************************************************************************************
     * RECYCLER ADAPTER
     * Adapter to connect the data to recycler view.
     * *********************************************************************************************
     */

    public class DownloadListAdapterRecycler extends RecyclerView.Adapter<DownloadListAdapterRecycler.ViewHolderRecycler> {

        /**
         * Newest first, since queued downloads are inserted at position 0. Music rows hold a
         * positive idx, video rows the negated idx.
         */
        private  ArrayList<Track> mData;
        private String filterString;
        /**
         * The enclosing fragment, passed in by the constructor; the view holders forward taps to
         * it.
         */
        private final RecyclerViewClickListener mRecyclerViewClickListener;


        // Constructor
        DownloadListAdapterRecycler(RecyclerViewClickListener recyclerViewClickListener) {
            mData = new ArrayList<>();
            filterString = "";
            mRecyclerViewClickListener = recyclerViewClickListener;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Linear scan returning the first row whose idx equals the given one, or null; callers
         * pass the stored, possibly negative, idx.
         */
        Track getItemFromIdx(int idx){
            for(Track t: mData){
                if(t.idx==idx){
                    return t;
                }
            }
            return null;
        }
        // Initialise the data
        void init( ArrayList<Track> data) {
            // Replaces the list reference outright and redraws every row.
            mData = data;
            notifyDataSetChanged();

        }

        /**
         * Removes the music row for idx only if it has a file path and a positive idx; otherwise
         * the row stays. i tracks the position so the right row is animated out, and break stops
         * the loop right after the removal, before the iterator would touch the changed list.
         */
        void remove(int idx) {

            int i = 0;
            for (Track t : mData) {
                if (t.idx == idx) {

                    if (t.filePath != null && t.idx > 0) {
                        mData.remove(t);
                        notifyItemRemoved(i);
                        break;
                    }
                }
                i++;
            }
        }

        /**
         * Video counterpart of remove: a matching row goes if it has a video path or a negative
         * idx, e.g. a row stored as -7 is removed by removeVideo(-7) even without a path.
         */
        void removeVideo(int idx) {

            int i = 0;
            for (Track t : mData) {
                if (t.idx == idx) {

                    if (t.filePathVideo !=null || t.idx<0) {
                        mData.remove(t);
                        notifyItemRemoved(i);
                        break;
                    }
                }
                i++;
            }
        }


        @Override
        public int getItemCount() {
            return mData.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ViewHolderRecycler holder, int position) {

            // t is captured by the button listener below, so the listener works on this row object
            // as it is at click time.
            final Track t = mData.get(position);

            holder.title.setText(t.title);
            holder.progressbar.setProgress(t.progress);
            holder.status.setText(t.description);

            // Progress of 100 marks a finished download: the bar is hidden and the button deletes;
            // below 100 the bar shows and the button cancels.
            if (t.progress >= 100) {
                holder.progressbar.setVisibility(View.GONE);
                holder.delete.setText(SharedValues.fa_delete + " " + SharedValues.fa_str_delete);
            } else {
                holder.progressbar.setVisibility(View.VISIBLE);
                holder.delete.setText(SharedValues.fa_remove + " " + SharedValues.fa_str_cancel);
            }

            // The sign of idx tells the kind: non-negative shows the music icon, negative the
            // video icon.
            if (t.idx >= 0) {
                holder.thumb.setText(SharedValues.fa_music);
            } else {
                holder.thumb.setText(SharedValues.fa_video);
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads progress at click time, which the finish handlers raise to 100 in this
                    // same object.
                    if (t.progress < 100) {
                        Track track = new Track(t);
                        // Cancelling goes through the CustomRatersModified service with a copy of
                        // the track as an extra.
                        Intent i = new Intent(DownloadFragment.this.mContext, CustomRatersModified.class);
                        // 9: cancel mp3 download, 10: cancel mp4 download
                        i.putExtra(SharedValues.strAction, track.idx > 0 ? CustomRatersModified.SERVICE_DOWNLOAD_MP3_CANCELLED : CustomRatersModified.SERVICE_DOWNLOAD_MP4_CANCELLED);
                        // The row's idx was negated when its mp4 download was queued, so it is
                        // turned positive again for the service, e.g. -7 becomes 7. This changes
                        // track, a new Track built from t, so the row in mData keeps its
                        // negative idx.
                        if (track.idx < 0) track.idx *= -1;
                        i.putExtra(SharedValues.strT, track);
                        DownloadFragment.this.mContext.startService(i);
                    } else {
                        // Looks the row up again by idx; if it is no longer in the list, a toast
                        // is shown instead of a dialog.
                        Track trck = DownloadFragment.mRecyclerAdapter.getItemFromIdx(t.idx);
                        if(trck==null) {
                            Toast.makeText(DownloadFragment.this.mContext,StringCipher.getInstance().decryptedstr(DownloadFragment.this.mContext.getString(R.string.str_stringently)), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // A row with neither path has nothing to delete, so only the toast is
                            // shown.
                            if(trck.filePath==null && trck.filePathVideo==null)
                                Toast.makeText(DownloadFragment.this.mContext,StringCipher.getInstance().decryptedstr(DownloadFragment.this.mContext.getString(R.string.str_stringently)), Toast.LENGTH_SHORT).show();
                            else{
                                // A positive idx with a music path selects the music file;
                                // anything else targets the video file, and the dialog message
                                // shows the chosen path.
                                final boolean isMp3 =trck.filePath != null && trck.idx > 0;

                                if(DownloadFragment.this.mContext == null){
                                    DownloadFragment.this.mContext = getActivity();
                                }
                                // The dialog is shown only for a live MyWoodenwareEdited activity,
                                // whose GetSearchFragment is used after deletion; a finishing
                                // activity gets no dialog.
                                if(DownloadFragment.this.mContext!=null && (DownloadFragment.this.mContext instanceof  MyWoodenwareEdited ) && !((MyWoodenwareEdited) DownloadFragment.this.mContext).isFinishing()) {
                                    new AlertDialog.Builder(DownloadFragment.this.mContext)
                                            .setTitle(StringCipher.getInstance().decryptedstr(DownloadFragment.this.mContext.getString(R.string.str_macruran)))
                                            .setMessage(StringCipher.getInstance().decryptedstr(DownloadFragment.this.mContext.getString(R.string.str_randomnesses)) + "\n" + (isMp3 ? trck.filePath : trck.filePathVideo))
                                            .setNegativeButton(StringCipher.getInstance().decryptedstr(DownloadFragment.this.mContext.getString(R.string.str_hydrometeorologies)), null)
                                            .setPositiveButton(StringCipher.getInstance().decryptedstr(DownloadFragment.this.mContext.getString(R.string.str_clarinettists)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {

                                                    // Music deletion removes the file, the database row,
                                                    // the MediaStore entry and the list row, then tells
                                                    // the search fragment the id was deleted. A failed
                                                    // file delete is only logged, and the other steps
                                                    // still run.
                                                    if (isMp3) {
                                                        File f = new File(trck.filePath);
                                                        if (!f.delete()) {
                                                            Log.e(String.valueOf(81), f.getAbsolutePath());
                                                        }
                                                        DownloadsDatabase.getInstance(DownloadFragment.this.mContext).delete(trck.id);

                                                        deleteFromMediaStore(DownloadFragment.this.mContext, f.getAbsolutePath());

                                                        if (mRecyclerAdapter != null) mRecyclerAdapter.remove(trck.idx);
                                                        ((MyWoodenwareEdited) DownloadFragment.this.mContext).GetSearchFragment().setDeleted(trck.id);
                                                    } else {

                                                        // Video deletion mirrors the music steps with
                                                        // deleteVideo, removeVideo and setDeletedVideo,
                                                        // removing the MediaStore entry before the database
                                                        // row.
                                                        File f = new File(trck.filePathVideo);
                                                        if (!f.delete()) {
                                                            Log.e(String.valueOf(81), f.getAbsolutePath());
                                                        }
                                                        deleteFromMediaStore(DownloadFragment.this.mContext, f.getAbsolutePath());
                                                        DownloadsDatabase.getInstance(DownloadFragment.this.mContext).deleteVideo(trck.id);
                                                        if (mRecyclerAdapter != null) {
                                                            mRecyclerAdapter.removeVideo(trck.idx);
                                                        }
                                                        ((MyWoodenwareEdited) DownloadFragment.this.mContext).GetSearchFragment().setDeletedVideo(trck.id);
                                                    }
                                                }
                                            }).create().show();
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public ViewHolderRecycler onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_typeset, parent, false);

            return new ViewHolderRecycler(v);
        }

        /**
         * Returns null instead of throwing for a position outside the list, e.g. -1 from a holder
         * no longer laid out, so the click handlers just test for null.
         */
        Track getItem(int position) {
            try {
                return mData.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Adds a copy at the top with progress 0 and the queued text; clearing filePathVideo makes
         * it a music-only row, and the caller's Track is left unchanged.
         */
        void onDownloadMp3Queued(Track t) {
            Track track = new Track(t);
            track.filePathVideo = null;
            track.description = SharedValues.str_download_queued;
            track.progress = 0;

            mData.add(0, track);
            notifyItemInserted(0);
        }

        /**
         * Video rows store the negated idx, e.g. a track with idx 7 becomes -7, and clear filePath
         * so remove() never matches them.
         */
        void onDownloadMp4Queued(Track t) {
            Track track = new Track(t);
            track.idx *= -1;
            track.filePath = null;
            track.description = SharedValues.str_download_queued;
            track.progress = 0;

            mData.add(0, track);
            notifyItemInserted(0);
        }

        /**
         * Updates the first row whose idx matches and redraws only that position; with no match
         * the event is ignored.
         */
        void onDownloadMp3Progress(int idx, int progress, String size) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == idx) {
                    track.progress = progress;
                    track.description = SharedValues.str_downloading + " " + size;
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }

        /**
         * The service sends the positive idx, so the row is found at -idx; e.g. progress 40 for
         * idx 7 updates row -7 and shows the size text.
         */
        void onDownloadMp4Progress(int idx, int progress, String size) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == -idx) {
                    track.progress = progress;
                    track.description = SharedValues.str_downloading + " " + size;
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }

        /**
         * Cancelled downloads are dropped from the list; break right after remove keeps the loop
         * from touching the changed list.
         */
        void onDownloadMp3Cancelled(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(i);
                    break;
                }
                i++;
            }
        }

        /**
         * Same as the music case but matched on -t.idx.
         */
        void onDownloadMp4Cancelled(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == -t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(i);
                    break;
                }
                i++;
            }

        }

        /**
         * Failure is handled exactly like cancel: the row is removed and no failure state is kept.
         */
        void onDownloadMp3Failed(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(i);
                    break;
                }
                i++;
            }
        }

        void onDownloadMp4Failed(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == -t.idx) {
                    mData.remove(track);
                    notifyItemRemoved(i);
                    break;
                }
                i++;
            }
        }

        /**
         * Only the status text changes; progress stays where it was until a progress event
         * arrives.
         */
        void onDownloadMp3Started(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == t.idx) {
                    track.description = SharedValues.str_downloading;
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }

        void onDownloadMp4Started(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == -t.idx) {
                    track.description = SharedValues.str_downloading;
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }

        /**
         * Setting progress to 100 switches the bound row to its finished look and lets taps open
         * the file; filePath is taken from the event's track.
         */
        void onDownloadMp3Finished(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == t.idx) {
                    track.isDownloaded = true;
                    track.progress = 100;
                    track.filePath = t.filePath;
                    track.description = SharedValues.str_downloaded;
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }
        /**
         * Video counterpart matched on -t.idx; it sets isDownloadedVideo and filePathVideo
         * instead.
         */
        void onDownloadMp4Finished(Track t) {
            int i = 0;
            for (Track track : mData) {
                if (track.idx == -t.idx) {
                    track.isDownloadedVideo = true;
                    track.progress = 100;
                    track.filePathVideo = t.filePathVideo;
                    track.description = SharedValues.str_downloaded;
                    notifyItemChanged(i);
                    break;
                }
                i++;
            }
        }

        /**
         * Empties the rows and nulls the static field, so the fragment relays stop and the next
         * onCreate builds a new adapter from the database.
         */
        void destroy(){
            mData.clear();
            notifyDataSetChanged();
            mRecyclerAdapter = null;
        }

        /**
         * Holds one row's views; a click or long click anywhere on the row goes to the fragment
         * with the holder's layout position.
         */
        class ViewHolderRecycler extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {


            public final TextView title;
            final TextView status;
            final ProgressBar progressbar;
            final Button delete;
            final TextView thumb;

            ViewHolderRecycler(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.m_bluejacks);
                status = itemView.findViewById(R.id.v_anginal);
                progressbar = itemView.findViewById(R.id.view_overwhelmingly);
                // Each row's progress bar gets its drawable from
                // ActivityFauteuilEdited.createDrawable().
                progressbar.setProgressDrawable(ActivityFauteuilEdited.createDrawable());
                delete = itemView.findViewById(R.id.v_sacrifice);
                thumb = itemView.findViewById(R.id.v_delusionary);
                // The icon and button texts set in onBindViewHolder are SharedValues glyph
                // strings, so both views use SharedValues.awsomeFont.
                thumb.setTypeface(SharedValues.awsomeFont);
                thumb.setTextSize(30);
                delete.setTypeface(SharedValues.awsomeFont);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            // for RecyclerViewClickListener - click/longClick events
            @Override
            public void onClick(View v) {
                // getLayoutPosition is the position the user sees, which getItem then
                // bounds-checks.
                mRecyclerViewClickListener.recyclerViewItemClicked(v, this.getLayoutPosition());
            }

            @Override
            public boolean onLongClick(View v) {
                return mRecyclerViewClickListener.recyclerViewItemLongClicked(v, this.getLayoutPosition());
            }
        }
    }

    /**
     * Removes the MediaStore row whose DATA column equals path, using the audio content URI that
     * getContentUriForPath picks for that path, also for video files. Any exception is printed and
     * swallowed, so the deleting callers carry on with their remaining steps.
     */
    private void deleteFromMediaStore(Context con, String path) {
        try {
            ContentResolver mContentResolver = con.getContentResolver();
            Uri rootUri = MediaStore.Audio.Media.getContentUriForPath(path);
            mContentResolver.delete(rootUri,
                    MediaStore.Audio.Media.DATA + SharedValues.strEquationMark + SharedValues.strQuestionMark,
                    new String[]{path});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recyclerViewItemClicked(View v, int position) {
        // Only finished rows react to a tap; getItem returns null for a bad position.
        Track t = mRecyclerAdapter.getItem(position);
        if (t != null && t.progress >= 100) {
            Context mContext = v.getContext();

            if (mContext!=null) {

                Intent ii = new Intent(Intent.ACTION_VIEW);
                // Read permission lets the viewing app open the FileProvider URI, and NEW_TASK
                // allows starting it from the view's context.
                ii.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                // Music row: a positive idx with a file path.
                if (t.filePath != null && t.idx > 0) { //music
                    File f = new File(t.filePath );

                    // An existing file is opened through a FileProvider URI; if the URI can't be
                    // built or no app handles it, a toast is shown.
                    if(f.exists()){
                        try {
                            ii.setDataAndType(FileProvider.getUriForFile(mContext, "com.obvelin.t3musicplayer" + SharedValues.str_suffix_provider, f), SharedValues.str_for_mimetype_Audio_Mpeg);
                            mContext.startActivity(ii);
                        } catch (Exception Ax) {
                            Toast.makeText(mContext, SharedValues.str_no_app_for_mp3, Toast.LENGTH_SHORT).show();
                            Ax.printStackTrace();
                        }
                    }
                    else {  // not exist -> remove from db

                        // A missing file means the download is gone: the database row is deleted
                        // and, only if that succeeds, the search fragment and the list are
                        // updated.
                        if(DownloadsDatabase.getInstance(mContext).delete(t.id)) {

                            ((MyWoodenwareEdited)mContext).GetSearchFragment().setDeleted(t.id);
                            mRecyclerAdapter.remove(t.idx);
                        }
                    }
                } else {  //video
                    if(t.filePathVideo!=null) {
                        File f = new File(t.filePathVideo );
                        if(f.exists()) {
                            try {
                                ii.setDataAndType(FileProvider.getUriForFile(mContext, "com.obvelin.t3musicplayer" + SharedValues.str_suffix_provider, f), SharedValues.str_for_mimetype_Video_Mpeg);
                                mContext.startActivity(ii);
                            } catch (Exception Ax) {
                                Toast.makeText(mContext, SharedValues.str_no_app_for_mp4, Toast.LENGTH_SHORT).show();
                            }
                        }  // not exist -> remove from db
                        else {
                            // Same cleanup for a missing video file, using the video database,
                            // search fragment and list calls.
                            if(DownloadsDatabase.getInstance(mContext).deleteVideo(t.id)) {

                                ((MyWoodenwareEdited)mContext).GetSearchFragment().setDeletedVideo(t.id);
                                // remove from list fragment player
                                mRecyclerAdapter.removeVideo(t.idx);
                            }
                        }
                    }
                    else{
                        // clean up : if we arrive here we should not have the record in the list
                        mRecyclerAdapter.removeVideo(t.idx);
                    }
                }
            }

        }
    }

    @Override
    public boolean recyclerViewItemLongClicked(View v, int position) {
        // Handle long item click

        Track t = mRecyclerAdapter.getItem(position);
        // The share dialog is offered only for finished rows; returning true consumes the long
        // press, false lets it through.
        if (t != null && t.progress >= 100) {
            Context mContext = v.getContext();

            if(mContext!=null) {
                new AlertDialog.Builder(mContext)
                        .setTitle(t.title)
                        .setItems(new String[]{
                                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_cinching))
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Shares the music file when a path exists, otherwise the video
                                // file, each with its own MIME type.
                                if (t.filePath != null) {
                                    Uri uri = FileProvider.getUriForFile(mContext, "com.obvelin.t3musicplayer" + SharedValues.str_suffix_provider, new File(t.filePath));
                                    intent.setType(SharedValues.str_for_mimetype_Audio_Mpeg);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                } else {
                                    Uri uri = FileProvider.getUriForFile(mContext, "com.obvelin.t3musicplayer" + SharedValues.str_suffix_provider, new File(t.filePathVideo));
                                    intent.setType(SharedValues.str_for_mimetype_Video_Mpeg);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                }
                                // The chooser lets the user pick the receiving app, titled with a
                                // string from StringCipher.
                                mContext.startActivity(Intent.createChooser(intent, StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_permissible))));

                            }
                        })
                        .create()
                        .show();

                return true;
            }
        }

        return false;
    }
}
