/*
 * Runs a track search screen: queries come from the action bar search view or from text shared
 * into the activity, results show as cards in a RecyclerView, and more results are fetched when
 * the list is scrolled near its end. SearchRetriever is given this fragment and reports back
 * through onStart, onComplete and onError, and onComplete hands each new page to an InfoLoader.
 * The onDownload... callbacks find the matching Track in the adapter by idx, or by id for
 * deletions, change its state flags and rebind only that row. The adapter, media player, preview
 * task, handler and seek-bar runnable are static, so they outlive one fragment view and are shared
 * by every row holder. Only one preview plays at a time, and currentPreviewingTrackPosition
 * records which row owns it.
 */
package com.obvelin.t3musicplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that owns the search UI and receives retriever and download callbacks; most work is
 * delegated to the static adapter and the static holder class below, which reach the shared player
 * state directly.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SearchFragment extends Fragment implements SearchListener {

    /**
     * Request code 3 for the storage permission prompt; the MP3 and MP4 download buttons both pass
     * this same value.
     */
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Created only when null in onCreateView, so a recreated fragment view gets the same adapter
     * back and the earlier results stay in the list.
     */
    private static MyRecyclerViewAdapter mRecyclerAdapter;
    /**
     * The single preview player shared by all rows; null whenever no preview exists. destroyPlayer
     * and onStart(true) release it and set it back to null.
     */
    private static MediaPlayer mPlayer;
    /**
     * Background task started when a track has no direct MP3 link; cancelled when its preview is
     * stopped, when another row's preview replaces it, and when a new search starts.
     */
    private static AsyncTask<Void, Void, Boolean> taskPreview;
    /**
     * A Handler built without a looper binds to the looper of the thread that first loads this
     * class; it runs both the seek-bar updates and the download dialog countdown.
     */
    private static final Handler handler = new Handler();
    /**
     * Rebuilt in each onPrepared; it reposts itself every 1000 ms while the player is playing.
     * destroyPlayer removes it, and the seek bar removes it during a drag.
     */
    private static Runnable mSeekbarUpdater;

    /**
     * Adapter position of the row whose preview was last started, or -1. clearItems resets it, but
     * destroyPlayer does not, so after a preview completes a tap on the same row sees mPlayer null
     * and starts a fresh preview instead of taking the stop branch.
     */
    private static int currentPreviewingTrackPosition = -1;

    /**
     * Seconds left on the download dialog countdown. Both dialogs set it to 10 before posting the
     * first tick, so the initial 15 is never read.
     */
    private static int wait_seconds = 15;
    /**
     * Searches since the last interstitial; showInterstitialAd resets it once it reaches 3.
     */
    private static int countSearch = 0;
    /**
     * Queued downloads since the last interstitial; showInterstitialAd resets it once it reaches
     * 5.
     */
    private static int countDownload = 0;

    private Context mContext;
    /**
     * Scroll metrics written and read only inside the scroll listener in onCreateView.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Paging gate: while true, reaching the bottom of the list may request one more page. The
     * scroll listener clears it before each request.
     */
    private boolean loading = true;
    /**
     * Loader for the most recent page; search cancels it and sets it to null before a new query so
     * it stops working on results that are about to be cleared.
     */
    private InfoLoader infoLoader;
    /**
     * Both are set in onCreateOptionsMenu. mSearchView stays null when the action view cannot be
     * set up, and the code that uses it checks for null or catches the failure.
     */
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    /**
     * Created in onCreateView after the scroll listener is attached; the listener only calls it on
     * a scroll event, which comes after onCreateView has returned.
     */
    private SearchRetriever retriever;
    private RecyclerView mRecyclerView;

    /**
     * Keeps the activity rather than the context argument; the later casts to MyWoodenwareEdited
     * depend on the host activity being that type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = this.getActivity();
    }

    /**
     * An exception thrown by the superclass call is printed and swallowed, so the options menu
     * flag below is still set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without this flag onCreateOptionsMenu is never called, and mSearchMenuItem and
        // mSearchView stay null.
        this.setHasOptionsMenu(true);
    }

    /**
     * Builds the list, attaches the paging scroll listener, creates the retriever and then runs a
     * search for any text shared into the activity.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v_nonsteroids, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.view_noiseless);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // With no item animator, the frequent notifyItemChanged calls from progress updates and
        // from the once-a-second preview ticker rebind rows in place without change animations.
        mRecyclerView.setItemAnimator(null);
        // use a linear layout manager
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // Holds the row state in the static adapter, so this step does not lose any results
        // already found.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        if (mRecyclerAdapter == null) {
            // Runs only for the first view; every later view reuses the adapter and its mData.
            mRecyclerAdapter = new MyRecyclerViewAdapter();
        }
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Requests the next page when the last loaded row comes into view.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // These three values are read from the layout manager on every scroll event, so
                // the bottom check always uses the current scroll position.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // Example: 5 rows on screen, first visible row 15, 20 rows loaded gives 5 + 15
                    // >= 20, so a page is requested. With 10 rows or fewer loaded, no page is ever
                    // requested, whatever the scroll position.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && totalItemCount > 10) {
                        // Cleared here so further scroll events do not repeat the request.
                        // onComplete, or onError for a failed page, sets it back to true.
                        loading = false;
                        // Unlike search, which passes the typed query and true, this passes a null
                        // query and false.
                        retriever.retrieve(null, false);
                    }
                }
            }
        });

        // Must be created before searchFromShare runs, because search skips the retrieval while
        // retriever is null.
        retriever = new SearchRetriever(this, mContext, UserInfo.getInstance(mContext).isTester);

        //loading from share
        searchFromShare();

        return rootView;
    }

    /**
     * Inflates the menu, links the search view to the activity's searchable configuration, falls
     * back to the activity's own search request when no search view is available, and opens the
     * search field straight away on an empty screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.m_nextdoor, menu);

        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);

        mSearchMenuItem = menu.findItem(R.id.v_cantillating);
        // Any failure here, such as an action view that is not a SearchView, leaves mSearchView
        // null and selects the fallback below.
        try {
            mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
            // Reads the searchable configuration for the host activity's component, which requires
            // mContext to be a MyWoodenwareEdited.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(((MyWoodenwareEdited) mContext).getComponentName()));
            mSearchView.setQueryRefinementEnabled(true);
            mSearchView.setQueryHint(SharedValues.str_searchview_hint);
        } catch (Exception e) {
            mSearchView = null;
            e.printStackTrace();
        }
        // Fallback: a tap on the menu item hands the request to the activity's onSearchRequested.
        if (mSearchView == null) {
            try {
                mSearchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((MyWoodenwareEdited) mContext).onSearchRequested();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Activity activity = getActivity();
        Intent intent = null;
        if (activity != null) {
            intent = getActivity().getIntent();
        }
        // The field opens only when no results are shown and the launch intent is not ACTION_SEND;
        // a share launch has already started its search in onCreateView.
        if (mRecyclerAdapter.getItemCount() == 0 && intent != null) {
            // The first test alone already covers the null action; the second half is met by any
            // action other than ACTION_SEND.
            if (intent.getAction() == null || (intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_SEND))) {
                try {
                    if (mSearchView != null) {
                        // From API 14 the platform MenuItem can expand its own action view; older
                        // versions go through MenuItemCompat.
                        if (Build.VERSION.SDK_INT >= 14) {
                            mSearchMenuItem.expandActionView();
                        } else {
                            MenuItemCompat.expandActionView(mSearchMenuItem);
                        }
                        // Opening the field and requesting focus leaves the search view ready for
                        // typing as soon as the screen appears.
                        mSearchView.setIconified(false);
                        mSearchView.requestFocus();
                    } else {
                        ((MyWoodenwareEdited) mContext).onSearchRequested();//ambil dari action bar
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Nothing is stopped here; the static player and any preview task keep running while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the query in the search view, cancels the pending info loader, then asks the retriever
     * for a fresh search, which reports back through onStart and onComplete.
     */
    public void search(String query) {
        // Expanding the menu item first gives setQuery a visible field to fill.
        if (mSearchMenuItem != null) {
            MenuItemCompat.expandActionView(mSearchMenuItem);
        }
        if (mSearchView != null) {
            mSearchView.setQuery(query, false);
            mSearchView.clearFocus();//hide keyboard
        }
        if (retriever != null) {
            // cancel(true) also interrupts the loader's thread if it is running, and dropping the
            // reference lets onComplete install the next loader.
            if (infoLoader != null) {
                infoLoader.cancel(true);
                infoLoader = null;
            }
            retriever.retrieve(query, true);
        }

        // The count goes up even when retriever is still null and no search ran.
        countSearch++;
        showInterstitialAd();
    }

    /**
     * Uses the EXTRA_TEXT of an ACTION_SEND launch intent as the query; any other launch does
     * nothing here.
     */
    public void searchFromShare() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
                // A share without text gives null here, and that null is passed to search
                // unchanged.
                String query = intent.getStringExtra(Intent.EXTRA_TEXT);
                search(query);
            }
        }
    }


    /**
     * Shows the spinner in the search view for every request. For a new search it also clears the
     * list, hides the keyboard and stops any preview, because the row positions tied to that
     * preview are about to vanish.
     */
    public void onStart(boolean isNew) { //called from retriever class

        showProgressBar(mSearchView, mContext);

        if (isNew) {
            // clearItems also resets currentPreviewingTrackPosition to -1, so the next preview tap
            // starts cleanly.
            mRecyclerAdapter.clearItems();

            MyWoodenwareEdited.hideKeyboard(mContext);
            if (mSearchView != null) {
                mSearchView.clearFocus();
            }

            // mSeekbarUpdater is not removed here, but its next run finds mPlayer null and stops
            // reposting itself.
            if (mPlayer != null) {
                // The player is paused and reset before release, then set to null so the seek bar
                // and the preview code see that no player exists.
                mPlayer.pause();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
            // A preview still looking for its link belongs to the old results.
            if (taskPreview != null) {
                taskPreview.cancel(true);
            }
        }
    }

    /**
     * Appends the page, then starts an InfoLoader on that same list with the key supplied by the
     * retriever. A loader started for an earlier page is not cancelled here; only search cancels
     * one.
     */
    public void onComplete(ArrayList<Track> list, String key) { //called from retrieval
        hideProgressBar(mSearchView);
        mRecyclerAdapter.addItems(list);

        infoLoader = new InfoLoader(key, this, mRecyclerAdapter);
        infoLoader.execute(list);

        // Set again only after the page is in the adapter, so the scroll listener measures the new
        // item count before it asks for more.
        loading = true;
    }

    /**
     * Rebinds every row through the static helper on MyWoodenwareEdited.
     */
    public void onAllInfoLoaded() {
        MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter);
    }

    /**
     * Hides the spinner without changing the list, so any results already shown stay in place.
     */
    public void onError() {
        hideProgressBar(mSearchView);
        // A failed page may be asked for again.
        loading = true;
    }

    /**
     * Looks inside the search view's search_plate for the custom_vouches view. The first call
     * inflates view_literately and inserts it at index 1; later calls only make the existing view
     * visible again. A null search view, or a layout without search_plate, throws inside the try
     * and is only printed.
     */
    private void showProgressBar(SearchView searchView, Context context) {
        try {
            View searchplate = searchView.findViewById(R.id.search_plate);
            if (searchplate.findViewById(R.id.custom_vouches) != null) {
                searchplate.findViewById(R.id.custom_vouches).setVisibility(View.VISIBLE);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.view_literately, null);
                ((ViewGroup) searchplate).addView(v, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the view that showProgressBar added; if it was never added there is nothing to hide,
     * and failures are printed and swallowed.
     */
    private void hideProgressBar(SearchView searchView) {
        try {
            View searchplate = searchView.findViewById(R.id.search_plate);
            if (searchplate.findViewById(R.id.custom_vouches) != null) {
                searchplate.findViewById(R.id.custom_vouches).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //from service
    public void onDownloadMp4Finished(Track t) {
        // Each download callback forwards one event to the adapter, which finds the row by
        // Track.idx, updates its flags and rebinds only that row; an event for a track not in the
        // list changes nothing.
        mRecyclerAdapter.setMp4Finished(t);
    }

    public void onDownloadMp3Finished(Track t) {
        mRecyclerAdapter.setMp3Finished(t);
    }

    public void onDownloadMp4Started(Track t) {
        mRecyclerAdapter.setMp4Started(t);
    }

    public void onDownloadMp3Started(Track t) {
        mRecyclerAdapter.setMp3Started(t);
    }

    public void onDownloadMp4Cancelled(Track t) {
        mRecyclerAdapter.setMp4Cancelled(t);
    }

    public void onDownloadMp3Cancelled(Track t) {
        mRecyclerAdapter.setMp3Cancelled(t);
    }

    public void onDownloadMp4Failed(Track t) {
        mRecyclerAdapter.setMp4Failed(t);
    }

    public void onDownloadMp3Failed(Track t) {
        mRecyclerAdapter.setMp3Failed(t);
    }

    /**
     * Progress events carry only the idx and a value, which the bind code shows as a percentage on
     * the queued button.
     */
    public void onDownloadMp4Progress(int idx, int progressMp4) {
        mRecyclerAdapter.setMp4Progress(idx, progressMp4);
    }

    public void onDownloadMp3Progress(int idx, int progress) {
        mRecyclerAdapter.setMp3Progress(idx, progress);
    }

    /**
     * Only queued events count toward the interstitial; started, progress, finished, failed and
     * cancelled events do not.
     */
    public void onDownloadMp4Queued(Track t) {
        mRecyclerAdapter.setMp4Queued(t);

        countDownload++;
        showInterstitialAd();
    }

    public void onDownloadMp3Queued(Track t) {
        mRecyclerAdapter.setMp3Queued(t);
        countDownload++;
        showInterstitialAd();
    }

    /**
     * Checks the download counter first. Example: with countDownload 5 and countSearch 3, only
     * countDownload is reset, so countSearch stays at 3 and triggers an ad on the next call. While
     * mContext is null, neither counter is reset.
     */
    private void showInterstitialAd() {
        if (mContext != null) {
            if (countDownload >= 5) { //kalau klick download
                ((MyWoodenwareEdited) mContext).showAdMobIntersitial();
                countDownload = 0;
            } else if (countSearch >= 3) {//kalau klick search
                ((MyWoodenwareEdited) mContext).showAdMobIntersitial();
                countSearch = 0;
            }
        }
    }

    /**
     * Deletions match rows by the string id rather than by idx.
     */
    public void setDeleted(String id) {
        mRecyclerAdapter.setDeleted(id);
    }

    public void setDeletedVideo(String id) {
        mRecyclerAdapter.setDeletedVideo(id);
    }

    /**
     * Copies the converter index and its success flag onto the listed track; the next bind passes
     * them to setStatusState.
     */
    public void onDownloadConverterStatusChanged(Track t) {
        mRecyclerAdapter.setConverterStatus(t);
    }

    /**
     * List adapter backed by mData. Every setter finds its row by a linear scan, changes fields on
     * the stored Track and rebinds only that position, so the Track objects in mData are the state
     * the rows display.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Positions in this list are the adapter positions used by the holders' getLayoutPosition
         * calls and by currentPreviewingTrackPosition.
         */
        private final ArrayList<Track> mData = new ArrayList<>();


        /**
         * Every row uses the same layout, v_nit, so there is a single view type and a single
         * holder class.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_nit, parent, false);

            return new ViewHolderRecycler(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @SuppressWarnings("ResourceType")
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holderObject, int position) {

            // Returns null for a position at or past the end of mData, and such a row is left
            // unbound.
            final Track t = getTrackAtIndex(position);
            if (t == null) {
                return;
            }
            // The cast holds because onCreateViewHolder only ever creates ViewHolderRecycler.
            final ViewHolderRecycler holder = (ViewHolderRecycler) holderObject;


            holder.txtTitle.setText(t.title);
            // The rating is cast to int, so 3.7 shows as 3; a rating of exactly 0 hides the bar
            // with INVISIBLE, which keeps its space in the layout.
            holder.prgRate.setProgress((int) t.rating);
            if (t.rating == 0.0f) {
                holder.prgRate.setVisibility(View.INVISIBLE);
            } else {
                holder.prgRate.setVisibility(View.VISIBLE);
            }
            holder.txtCount.setText(t.viewCount);
            holder.txtDate.setText(t.published);


            // Rebinding can happen while mContext is unset, so the activity is fetched again;
            // Picasso and the string lookups below need a context.
            if (mContext == null) {
                mContext = getActivity();
            }

            // An empty link shows the warning icon and skips the load.
            if (t.thumbnailLink.isEmpty()) {
                holder.imgThumb.setImageResource(android.R.drawable.stat_sys_warning);
            } else {
                // Picasso hands the bitmap to this Target, which also colours the enclosing card.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        // The card is found three parents above the thumbnail; if the layout
                        // changes, the cast fails and is only printed. With the palette option on,
                        // the card takes the bitmap's light muted colour, or white when none is
                        // found.
                        if (SharedValues.option_use_color_palette) {
                            try {
                                ((CardView) holder.imgThumb.getParent().getParent().getParent())
                                        .setCardBackgroundColor(Palette.from(bitmap).generate().getLightMutedColor(Color.WHITE));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ((CardView) holder.imgThumb.getParent().getParent().getParent())
                                        .setCardBackgroundColor(Color.WHITE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The bitmap is set after the card colour, so both change in the same
                        // callback.
                        holder.imgThumb.setImageBitmap(bitmap);

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Both callbacks fill the image with the drawable Picasso supplies: the
                        // warning icon on failure and the sync icon while loading.
                        holder.imgThumb.setImageDrawable(errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        holder.imgThumb.setImageDrawable(placeHolderDrawable);
                    }
                };

                // Picasso keeps only a weak reference to a Target, so the tag holds it strongly;
                // without it the target could be collected before the bitmap arrives. A rebind
                // replaces the tag with the new target.
                holder.imgThumb.setTag(target);

                //load with picasso
                Picasso.with(mContext)
                        .load(t.thumbnailLink)
                        .placeholder(
                                android.R.drawable.ic_popup_sync)
                        .error(android.R.drawable.stat_sys_warning)
                        .into(target);
            }

            // The holder hides this button in tester mode, and it is shown again here only outside
            // that mode.
            if (!UserInfo.getInstance(mContext).isTester) {
                holder.btnPreview.setVisibility(View.VISIBLE);
            }
            // A previewing row swaps the details and status panels for the seek bar.
            // convertingWith is set to -1 so the status panel does not come back while the preview
            // runs.
            if (t.isPreviewingMp3) {
                t.convertingWith = -1;
                if (holder.seekbarLayout.getVisibility() != View.VISIBLE) {
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.seekbarLayout.setVisibility(View.VISIBLE);
                }
                // Both values are percentages from 0 to 100: previewTime from the seek-bar
                // updater, bufferedPercentage from the buffering listener.
                holder.seekbar.setProgress(t.previewTime);
                holder.seekbar.setSecondaryProgress(t.bufferedPercentage);

                holder.btnPreview.setText(SharedValues.fa_pause + " "
                        + SharedValues.str_stop);
                holder.txtDuration.setText(StringCipher.getInstance().decryptedstr(mContext.
                        getString(R.string.str_decked)));
            } else {
                // Panels are switched only when the wanted one is not already showing. Example:
                // details visible, convertingWith 2 and option_status on makes the first test
                // false and the second true, so the status panel replaces the details.
                if (holder.detailsLayout.getVisibility() != View.VISIBLE &&
                        (t.convertingWith == -1 || !SharedValues.option_status)) {
                    holder.seekbarLayout.setVisibility(View.GONE);
                    holder.statusLayout.setVisibility(View.GONE);

                    holder.detailsLayout.setVisibility(View.VISIBLE);

                    holder.txtDuration.setText(t.duration);
                } else if (holder.statusLayout.getVisibility() != View.VISIBLE &&
                        t.convertingWith != -1 && SharedValues.option_status) {
                    holder.seekbarLayout.setVisibility(View.GONE);
                    holder.detailsLayout.setVisibility(View.GONE);

                    holder.statusLayout.setVisibility(View.VISIBLE);

                }

                // While the stream is being prepared, the button shows the queued icon with the
                // stop label, so a second tap still reaches the stop branch of playTrackPreviewAt.
                if (t.isPreparingMp3) {
                    holder.btnPreview.setText(SharedValues.fa_queued + " "
                            + SharedValues.str_stop);
                    holder.txtDuration.setText(StringCipher.getInstance().decryptedstr(mContext
                            .getString(R.string.str_decked)));
                } else {
                    holder.txtDuration.setText(t.duration);

                    holder.btnPreview.setText(SharedValues.fa_play + " "
                            + SharedValues.str_preview);
                }
            }
            // Tester mode lower-cases the title and removes from it the string built from the
            // str_revelators resource.
            if (UserInfo.getInstance(mContext).isTester) {

                holder.txtTitle.setText(t.title.toLowerCase().replace(
                        StringCipher.getInstance().decryptedstr(mContext.getString(R.string
                                .str_revelators)),""));

                // MP3 state order: downloaded, then queued, then downloading, then the plain
                // download button, so a track with several flags set shows the first one that
                // applies.
                if (t.isDownloaded) {
                    setButtonMp3Downloaded(holder);
                } else if (t.isQueued) {
                    setButtonMp3Queued(holder);

                    holder.btnMp3Queued.setText(String.valueOf(SharedValues.fa_str_mp3 + SharedValues
                            .fa_queued));
                } else if (t.isDownloading) {
                    // The queued button also shows download progress; its visibility is set only
                    // once, and each progress event then only rewrites its text, for example
                    // ending in 42 followed by symPercent.
                    if (holder.btnMp3Queued.getVisibility() != View.VISIBLE) {
                        setButtonMp3Queued(holder);
                    }
                    holder.btnMp3Queued.setText(SharedValues.fa_str_mp3 + SharedValues
                            .fa_downloading + " " + t.progress + SharedValues.symPercent);
                } else {
                    setButtonMp3Normal(holder);
                    // The MP3 button stays hidden in this mode, as the holder set it.
                    holder.btnMp3.setVisibility(View.GONE);
                }
            } else {
                if (t.isDownloaded) {
                    setButtonMp3Downloaded(holder);
                } else if (t.isQueued) {
                    setButtonMp3Queued(holder);
                    holder.btnMp3Queued.setText(String.valueOf(SharedValues.fa_str_mp3 + SharedValues
                            .fa_queued));
                } else if (t.isDownloading) {
                    if (holder.btnMp3Queued.getVisibility() != View.VISIBLE) {
                        setButtonMp3Queued(holder);
                    }
                    holder.btnMp3Queued.setText(SharedValues.fa_str_mp3 + SharedValues
                            .fa_downloading + " " + t.progress + SharedValues.symPercent);
                } else {
                    setButtonMp3Normal(holder);
                }
                // MP4 buttons are updated only when the flag is set; otherwise they keep whatever
                // the holder or an earlier bind gave them.
                if (SharedValues.isMp4ButtonEnabled) {
                    if (t.isDownloadedVideo) {
                        setButtonMp4Downloaded(holder);
                    } else if (t.isQueuedVideo) {
                        setButtonMp4Queued(holder);
                        holder.btnMp4Queued.setText(String.valueOf(SharedValues.fa_str_mp4 + SharedValues
                                .fa_queued));
                    } else if (t.isDownloadingVideo) {
                        if (holder.btnMp4Queued.getVisibility() != View.VISIBLE) {
                            setButtonMp4Queued(holder);
                        }
                        holder.btnMp4Queued.setText(SharedValues.fa_str_mp4 + SharedValues
                                .fa_downloading + " " + t.progressVideo + SharedValues
                                .symPercent);
                    } else {
                        setButtonMp4Normal(holder);
                    }
                }

                // The converter panel is shown only while a converter index is set and
                // option_status is on.
                if (t.convertingWith != -1 && SharedValues.option_status) {
                    if (holder.statusLayout.getVisibility() != View.VISIBLE) {
                        holder.statusLayout.setVisibility(View.VISIBLE);
                    }

                    setStatusState(holder, t, position);

                } else {
                    holder.statusLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Walks converterOrder up to the active converter: entries before it get the fail
         * drawable, and the active one gets the working or success drawable. Example: order {2, 0,
         * 1} with convertingWith 0 marks view 2 as failed and view 0 as working, and leaves view 1
         * as it was. If convertingWith is not in the order, every listed view gets the fail
         * drawable.
         */
        private void setStatusState(final ViewHolderRecycler holder, final Track t, final int
                position) {
            boolean clearStatus = false;

            for (int i = 0; i < SharedValues.converterOrder.length; i++) {
                if (SharedValues.converterOrder[i] != t.convertingWith) {
                    // converterOrder values index txtStatus directly, so each value must be
                    // between 0 and 4.
                    holder.txtStatus[SharedValues.converterOrder[i]]
                            .setBackgroundDrawable(SharedValues.drwStatusFail);
                } else {
                    if (SharedValues.converterOrder[i] == t.convertingWith && !t.convertingSucceeded) {
                        // The working drawable is shared by every row, so stopping and starting it
                        // restarts its animation on the view it was just attached to.
                        SharedValues.drwStatusWorking.stop();
                        holder.txtStatus[SharedValues.converterOrder[i]]
                                .setBackgroundDrawable(SharedValues.drwStatusWorking);
                        SharedValues.drwStatusWorking.start();
                        break;
                    } else if (SharedValues.converterOrder[i] == t.convertingWith && t.convertingSucceeded) {
                        holder.txtStatus[SharedValues.converterOrder[i]]
                                .setBackgroundDrawable(SharedValues.drwStatusSuccess);
                        // The shared animation stops on success, and clearStatus schedules hiding
                        // the panel.
                        SharedValues.drwStatusWorking.stop();
                        clearStatus = true;
                        break;
                    }
                }
            }

            // After 2000 ms the panel is hidden, the converter index is cleared and the row is
            // rebound; the position is the one captured at bind time.
            if (clearStatus) {
                holder.statusLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.statusLayout.setVisibility(View.GONE);
                        t.convertingWith = -1;
                        mRecyclerAdapter.notifyItemChanged(position);
                    }
                }, 2000);
            }

        }

        /**
         * Each of these six helpers leaves exactly one of the three buttons in its group visible.
         */
        private void setButtonMp3Normal(ViewHolderRecycler holder) {
            holder.btnMp3.setVisibility(View.VISIBLE);
            holder.btnMp3Queued.setVisibility(View.GONE);
            holder.btnMp3Downloaded.setVisibility(View.GONE);
        }

        private void setButtonMp3Queued(ViewHolderRecycler holder) {
            holder.btnMp3.setVisibility(View.GONE);
            holder.btnMp3Queued.setVisibility(View.VISIBLE);
            holder.btnMp3Downloaded.setVisibility(View.GONE);
        }

        private void setButtonMp3Downloaded(ViewHolderRecycler holder) {
            holder.btnMp3.setVisibility(View.GONE);
            holder.btnMp3Queued.setVisibility(View.GONE);
            holder.btnMp3Downloaded.setVisibility(View.VISIBLE);
        }

        private void setButtonMp4Normal(ViewHolderRecycler holder) {
            holder.btnMp4.setVisibility(View.VISIBLE);
            holder.btnMp4Queued.setVisibility(View.GONE);
            holder.btnMp4Downloaded.setVisibility(View.GONE);
        }

        private void setButtonMp4Queued(ViewHolderRecycler holder) {
            holder.btnMp4.setVisibility(View.GONE);
            holder.btnMp4Queued.setVisibility(View.VISIBLE);
            holder.btnMp4Downloaded.setVisibility(View.GONE);
        }

        private void setButtonMp4Downloaded(ViewHolderRecycler holder) {
            holder.btnMp4.setVisibility(View.GONE);
            holder.btnMp4Queued.setVisibility(View.GONE);
            holder.btnMp4Downloaded.setVisibility(View.VISIBLE);
        }


        /**
         * RecyclerView reads the row count from here, so after each change to mData a notify call
         * must follow.
         */
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Only the upper bound is checked, so a position at or past the end gives null.
         */
        Track getTrackAtIndex(int i) {
            return mData.size() > i ? mData.get(i) : null;
        }

        /**
         * Returns the first track whose id equals the argument, or null when none matches.
         */
        Track getTrackById(String id) {
            for (Track t : mData) {
                if (t.id.equals(id)) {
                    return t;
                }
            }

            return null;
        }

        /**
         * The preview position is reset with the data, since the old position would point at a
         * different track in the next result list.
         */
        void clearItems() {
            mData.clear();
            currentPreviewingTrackPosition = -1;
            this.notifyDataSetChanged();
        }

        /**
         * Both branches append at the end of the list, and then every row is rebound.
         */
        void addItems(ArrayList<Track> list) {
            if (mData.size() == 0) {
                mData.addAll(0, list);
            } else {
                mData.addAll(mData.size(), list);
            }

            this.notifyDataSetChanged();
        }

        /**
         * All the state setters below share this pattern: scan mData for the first track whose idx
         * equals the event's, change its flags, rebind that row and return; with no match, nothing
         * changes.
         */
        void setMp3Queued(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.isQueued = true;
                        track.isDownloaded = false;
                        track.isDownloading = false;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        void setMp4Queued(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.isQueuedVideo = true;
                        track.isDownloadedVideo = false;
                        track.isDownloadingVideo = false;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Besides the flags, the row takes the file path, direct link and converter index from the
         * service's Track, so later open and preview actions use them.
         */
        void setMp3Started(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.isDownloading = true;
                        track.isQueued = false;
                        track.isDownloaded = false;
                        track.filePath = t.filePath;
                        track.directLinkToMp3 = t.directLinkToMp3;
                        track.convertingWith = t.convertingWith;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * For video only the file path is copied; the MP3 link and converter fields are left as
         * they were.
         */
        void setMp4Started(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.isDownloadingVideo = true;
                        track.isQueuedVideo = false;
                        track.isDownloadedVideo = false;
                        track.filePathVideo = t.filePathVideo;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Only the progress value changes; the bind code shows it only while isDownloading is set.
         */
        void setMp3Progress(int idx, int progress) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == idx) {
                        track.progress = progress;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        void setMp4Progress(int idx, int progress) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == idx) {
                        track.progressVideo = progress;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Progress and flags go back to the plain download state, while the file path and
         * converter index are still copied from the event.
         */
        void setMp3Failed(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.progress = 0;
                        track.isDownloading = false;
                        track.isDownloaded = false;
                        track.isQueued = false;
                        track.filePath = t.filePath;
                        track.convertingWith = t.convertingWith;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Same reset for the video fields; only the video file path is copied from the event.
         */
        void setMp4Failed(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.progressVideo = 0;
                        track.isDownloadingVideo = false;
                        track.isDownloadedVideo = false;
                        track.isQueuedVideo = false;
                        track.filePathVideo = t.filePathVideo;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Same effect as setMp3Failed: the row returns to the plain download button.
         */
        void setMp3Cancelled(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.progress = 0;
                        track.isDownloading = false;
                        track.isDownloaded = false;
                        track.isQueued = false;
                        track.filePath = t.filePath;
                        track.convertingWith = t.convertingWith;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        void setMp4Cancelled(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.progressVideo = 0;
                        track.isDownloadingVideo = false;
                        track.isDownloadedVideo = false;
                        track.isQueuedVideo = false;
                        track.filePathVideo = t.filePathVideo;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Progress is forced to 100 and the downloaded flag set, so the bind code shows the play
         * button for the saved file.
         */
        void setMp3Finished(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.progress = 100;
                        track.isDownloading = false;
                        track.isDownloaded = true;
                        track.isQueued = false;
                        track.filePath = t.filePath;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        void setMp4Finished(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.progressVideo = 100;
                        track.isDownloadingVideo = false;
                        track.isDownloadedVideo = true;
                        track.isQueuedVideo = false;
                        track.filePathVideo = t.filePathVideo;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * The file path is cleared, so the row goes back to the plain download button.
         */
        void setDeleted(String id) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.id.equals(id)) {
                        track.progress = 0;
                        track.isDownloading = false;
                        track.isDownloaded = false;
                        track.isQueued = false;
                        track.filePath = null;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Video counterpart of setDeleted: it clears the video path and flags.
         */
        void setDeletedVideo(String id) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.id.equals(id)) {
                        track.progressVideo = 0;
                        track.isDownloadingVideo = false;
                        track.isDownloadedVideo = false;
                        track.isQueuedVideo = false;
                        track.filePathVideo = null;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

        /**
         * Copies both converter fields; setStatusState reads them on the rebind.
         */
        void setConverterStatus(Track t) {
            int i = 0;
            for (Object obj : mData) {
                if (obj instanceof Track) {
                    Track track = (Track) obj;
                    if (track.idx == t.idx) {
                        track.convertingWith = t.convertingWith;
                        track.convertingSucceeded = t.convertingSucceeded;
                        this.notifyItemChanged(i);
                        return;
                    }
                }
                i++;
            }
        }

    }

    /**
     * Row holder. It is static, so it reaches the fragment's static adapter, player and handler
     * but not the fragment instance. All listeners are wired once at construction and read the
     * row's Track through getLayoutPosition at click time, so a recycled holder acts on the row it
     * currently shows.
     */
    static class ViewHolderRecycler extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgThumb;
        final Button btnMp3, btnMp3Queued, btnMp4Queued, btnMp3Downloaded, btnMp4Downloaded, btnMp4, btnPreview;
        final TextView[] txtStatus;
        final TextView txtDuration;
        final TextView txtTitle;
        /**
         * Context of the row view; the permission request and showLyrics cast it to
         * MyWoodenwareEdited.
         */
        final Context c;
        final ProgressBar prgRate;
        final TextView txtCount;
        final TextView txtDate;
        final SeekBar seekbar;
        final LinearLayout seekbarLayout;
        final LinearLayout detailsLayout;
        final LinearLayout statusLayout;

        ViewHolderRecycler(View itemView) {
            super(itemView);
            c = itemView.getContext();
            imgThumb = (ImageView) itemView.findViewById(R.id.v_delusionary);
            btnMp3 = (Button) itemView.findViewById(R.id.my_citrulline);
            btnMp3Queued = (Button) itemView.findViewById(R.id.v_solicitorships);
            btnMp3Downloaded = (Button) itemView.findViewById(R.id.view_hyperpolarizing);
            btnMp4 = (Button) itemView.findViewById(R.id.view_puzzlement);
            btnMp4Queued = (Button) itemView.findViewById(R.id.v_caretakers);
            btnMp4Downloaded = (Button) itemView.findViewById(R.id.v_skydiver);
            btnPreview = (Button) itemView.findViewById(R.id.custom_giros);
            // Five converter status views in a fixed order; setStatusState indexes them with the
            // values in converterOrder.
            txtStatus = new TextView[]{
                    (TextView) itemView.findViewById(R.id.custom_gats),
                    (TextView) itemView.findViewById(R.id.view_deviousness),
                    (TextView) itemView.findViewById(R.id.custom_microgametocyte),
                    (TextView) itemView.findViewById(R.id.v_curlew),
                    (TextView) itemView.findViewById(R.id.v_leads)};
            // setAllCaps is called only on API 14 and later.
            if (Build.VERSION.SDK_INT >= 14) {
                btnMp3.setAllCaps(false);
                btnMp3Queued.setAllCaps(false);
                btnMp3Downloaded.setAllCaps(false);
                btnMp4.setAllCaps(false);
                btnMp4Queued.setAllCaps(false);
                btnMp4Downloaded.setAllCaps(false);
                btnPreview.setAllCaps(false);
            }
            // Every button is given SharedValues.awsomeFont, in which the fa_ label constants
            // below are drawn.
            btnMp3.setTypeface(SharedValues.awsomeFont);
            btnMp3Queued.setTypeface(SharedValues.awsomeFont);
            btnMp3Downloaded.setTypeface(SharedValues.awsomeFont);
            btnMp4.setTypeface(SharedValues.awsomeFont);
            btnMp4Queued.setTypeface(SharedValues.awsomeFont);
            btnMp4Downloaded.setTypeface(SharedValues.awsomeFont);
            btnPreview.setTypeface(SharedValues.awsomeFont);

            // Starting labels; onBindViewHolder later rewrites the queued labels with progress
            // text.
            btnMp3Downloaded.setText(String.valueOf(SharedValues.fa_str_mp3 + SharedValues.fa_play));
            btnMp4Downloaded.setText(String.valueOf(SharedValues.fa_str_mp4 + SharedValues.fa_play));
            btnMp3Queued.setText(String.valueOf(SharedValues.fa_str_mp3 + SharedValues.fa_queued));
            btnMp4Queued.setText(String.valueOf(SharedValues.fa_str_mp4 + SharedValues.fa_queued));
            btnMp3.setText(String.valueOf(SharedValues.fa_str_mp3 + SharedValues.fa_download));
            btnMp4.setText(String.valueOf(SharedValues.fa_str_mp4 + SharedValues.fa_download));

            ((TextView) itemView.findViewById(R.id.my_sanitarians)).setText
                    (SharedValues.str_converters);

            // Each status view is labelled symHashtag followed by its index, 0 to 4, and starts
            // with the neutral drawable.
            for (int i = 0; i < txtStatus.length; i++) {
                txtStatus[i].setText(String.valueOf(SharedValues.symHashtag + i));
                txtStatus[i].setBackgroundDrawable(SharedValues.drwStatusNatural);
            }

            // Tester mode hides the download and preview buttons and makes a tap on the row call
            // showLyrics.
            if (UserInfo.getInstance(c).isTester) {
                btnMp3.setVisibility(View.GONE);
                btnMp4.setVisibility(View.GONE);
                btnPreview.setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLyrics(getLayoutPosition());
                    }
                });
            }
            // Opens the saved MP3 through a FileProvider URI with a read grant. Any failure,
            // including a null filePath, which makes new File throw, or no app for the type, ends
            // in the toast.
            btnMp3Downloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        File f = new File(mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()).filePath);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is the package name plus str_suffix_provider, which must
                        // match the provider declared for the app.
                        i.setDataAndType(FileProvider.getUriForFile(c, "com.obvelin.t3musicplayer" + SharedValues.str_suffix_provider, f), SharedValues.str_for_mimetype_Audio_Mpeg);
                        v.getContext().startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(c, SharedValues.str_no_app_for_mp3, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // A tap on the queued button sends the cancel action, with the row's Track, to
            // CustomRatersModified.
            btnMp3Queued.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), CustomRatersModified.class);
                    i.putExtra(SharedValues.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                    i.putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_MP3_CANCELLED);
                    v.getContext().startService(i);
                }
            });
            // Permission check first; -1 is PERMISSION_DENIED. When it is denied the request is
            // shown and nothing is downloaded, so the user has to tap again.
            btnMp3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityCompat.checkSelfPermission(c, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE) == -1) {
                        ActivityCompat.requestPermissions((MyWoodenwareEdited) c, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
                        );
                    } else {
                        // When admobDisabled is set, the download starts only after a countdown
                        // dialog closes; otherwise the service is started at once.
                        if (MyWoodenwareEdited.admobDisabled) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(c);
                            // The service is started from onDismiss, so it runs when the countdown
                            // closes the dialog or when the OK button is pressed.
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Intent i = new Intent(c, CustomRatersModified.class);
                                    i.putExtra(SharedValues.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                                    i.putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_MP3);
                                    c.startService(i);
                                }
                            });
                            // Not cancelable, so back and outside taps cannot close the dialog
                            // early.
                            builder.setCancelable(false);
                            builder.setTitle(StringCipher.getInstance().decryptedstr(c.getString(R.string.
                                    str_cheapness)));
                            builder.setMessage(StringCipher.getInstance().decryptedstr(c.getString(R.string
                                    .str_claylike)));
                            // A null listener still dismisses the dialog when the button is
                            // pressed, which fires the dismiss listener above.
                            builder.setPositiveButton(c.getString(android.R.string.ok), null);
                            final AlertDialog alertDialog = builder.create();

                            // Each tick shows OK with the remaining seconds, counts down and
                            // reposts itself one second later; at zero it dismisses the dialog.
                            // With wait_seconds 10, the labels run from 10 down to 1 and the
                            // dialog closes on the eleventh tick, about 11 seconds after show.
                            final Runnable runnable = new Runnable() {
                                @SuppressLint("SetTextI18n")
                                public void run() {
                                    if (wait_seconds <= 0) {
                                        alertDialog.dismiss();
                                    } else {
                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(c.getString
                                                (android.R.string.ok) + SharedValues.symParantesisNormalOpen +
                                                String.valueOf(wait_seconds) + SharedValues
                                                .symParantesisNormalClose);
                                        wait_seconds--;
                                        handler.postDelayed(this, 1000);
                                    }
                                }
                            };
                            // getButton returns the button only after show, so show must come
                            // before the button is disabled.
                            alertDialog.show();
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            // wait_seconds is static and shared with the MP4 dialog, so starting
                            // one dialog resets the other's count.
                            wait_seconds = 10;
                            handler.postDelayed(runnable, 1000);
                        } else {
                            // When admobDisabled is not set, the MP3 download is sent to the
                            // service straight away.
                            Intent i = new Intent(v.getContext(), CustomRatersModified.class);
                            i.putExtra(SharedValues.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                            i.putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_MP3);
                            v.getContext().startService(i);
                        }
                    }
                }
            });

            // Same as the MP3 open handler, but it uses filePathVideo, the video MIME type and the
            // MP4 toast.
            btnMp4Downloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        File f = new File(mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()).filePathVideo);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(FileProvider.getUriForFile(c, "com.obvelin.t3musicplayer" + SharedValues.str_suffix_provider, f), SharedValues.str_for_mimetype_Video_Mpeg);
                        v.getContext().startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(c, SharedValues.str_no_app_for_mp4, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Sends the MP4 cancel action for this row's track.
            btnMp4Queued.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), CustomRatersModified.class);
                    i.putExtra(SharedValues.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                    i.putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_MP4_CANCELLED);
                    v.getContext().startService(i);
                }
            });
            // Same flow as the MP3 button: permission check, then the optional countdown dialog,
            // then the MP4 download action.
            btnMp4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityCompat.checkSelfPermission(c, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE) == -1) {
                        ActivityCompat.requestPermissions((MyWoodenwareEdited) c, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
                        );
                    } else {
                        if (MyWoodenwareEdited.admobDisabled) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(c);
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Intent i = new Intent(c, CustomRatersModified.class);
                                    i.putExtra(SharedValues.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                                    i.putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_MP4);
                                    c.startService(i);
                                }
                            });
                            builder.setCancelable(false);
                            builder.setTitle(StringCipher.getInstance().decryptedstr(c.getString(R.string.
                                    str_cheapness)));
                            builder.setMessage(StringCipher.getInstance().decryptedstr(c.getString(R.string
                                    .str_claylike)));
                            builder.setPositiveButton(c.getString(android.R.string.ok), null);
                            final AlertDialog alertDialog = builder.create();

                            final Runnable runnable = new Runnable() {
                                @SuppressLint("SetTextI18n")
                                public void run() {
                                    if (wait_seconds <= 0) {
                                        alertDialog.dismiss();
                                    } else {
                                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(c.getString
                                                (android.R.string.ok) + SharedValues.symParantesisNormalOpen +
                                                String.valueOf(wait_seconds) + SharedValues
                                                .symParantesisNormalClose);
                                        wait_seconds--;
                                        handler.postDelayed(this, 1000);
                                    }
                                }
                            };
                            alertDialog.show();
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            wait_seconds = 10;
                            handler.postDelayed(runnable, 1000);
                        } else {
                            Intent i = new Intent(v.getContext(), CustomRatersModified.class);
                            i.putExtra(SharedValues.strT, mRecyclerAdapter.getTrackAtIndex(getLayoutPosition()));
                            i.putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_MP4);
                            v.getContext().startService(i);
                        }
                    }
                }
            });
            // Exceptions from starting the preview, such as setDataSource failures, are only
            // printed.
            btnPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playTrackPreviewAt(getLayoutPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A tap on the thumbnail calls showLyrics in every mode.
            imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLyrics(getLayoutPosition());
                }
            });

            // These fields are assigned after the listeners above, which is fine because the
            // listeners read them only when clicked.
            txtDuration = (TextView) itemView.findViewById(R.id.v_radiation);
            txtTitle = (TextView) itemView.findViewById(R.id.m_bluejacks);
            prgRate = (ProgressBar) itemView.findViewById(R.id.m_synchronal);
            // Each row gets its own progress drawable from ActivityFauteuilEdited.createDrawable.
            prgRate.setProgressDrawable(ActivityFauteuilEdited.createDrawable());
            txtCount = (TextView) itemView.findViewById(R.id.v_arthroses);
            txtDate = (TextView) itemView.findViewById(R.id.custom_overcounts);
            seekbar = (SeekBar) itemView.findViewById(R.id.view_counterattack);
            seekbarLayout = (LinearLayout) itemView.findViewById(R.id.custom_interjectionally);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.m_dammers);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.view_listenership);

            // Maps the seek bar's 0 to 100 scale onto the player's duration in milliseconds; only
            // user drags seek.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mPlayer != null) {
                        // The division runs first, in integers. Example: a duration of 180000 ms
                        // gives 1800 per step, so progress 45 seeks to 81000 ms.
                        int pos = mPlayer.getDuration() / 100 * progress;
                        mPlayer.seekTo(pos);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pausing the ticker during a drag stops it from moving the thumb back while
                    // the user holds it; it is reposted when the drag ends.
                    handler.removeCallbacks(mSeekbarUpdater);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    handler.post(mSeekbarUpdater);
                }
            });

            // In tester mode a tap on the row keeps showing the lyrics.
            if (!UserInfo.getInstance(c).isTester) {
                // The holder's own onClick is empty, so outside tester mode a tap on the row does
                // nothing.
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Removes the ticker before releasing the player, so no tick runs against a released
         * player, then clears mPlayer.
         */
        static void destroyPlayer() {
            handler.removeCallbacks(mSeekbarUpdater);
            if (mPlayer != null) {
                mPlayer.pause();
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        }

        /**
         * Creates the shared player and its listeners for one track; the caller sets the data
         * source and starts preparation.
         */
        private static void createPlayerForTrack(final Track track) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts as soon as preparation finishes, and the ticker starts right
                    // after it.
                    mp.start();
                    mSeekbarUpdater = new Runnable() {
                        public void run() {
                            if (mPlayer != null&&mPlayer.isPlaying()) {
                                // Position as a percentage of duration: 45000 ms of 180000 ms
                                // gives 25, which onBindViewHolder puts on the seek bar.
                                track.previewTime = (int) ((((double) mPlayer
                                        .getCurrentPosition() / (double) mPlayer.getDuration())) * 100);
                                // Rebinds only the previewing row, by the static position.
                                MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter, currentPreviewingTrackPosition);
                                handler.postDelayed(mSeekbarUpdater, 1000);
                            }
                        }
                    };
                    handler.post(mSeekbarUpdater);
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clears the preview flags, rebinds the row back to its details and releases
                    // the player; currentPreviewingTrackPosition is left unchanged.
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    track.isPreviewingMp3 = false;
                    track.isPreparingMp3 = false;
                    track.previewTime = 0;
                    MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter, currentPreviewingTrackPosition);
                    destroyPlayer();
                }
            });
            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer m, int p) {
                    // The first buffering update switches the row from preparing to previewing,
                    // since any value from 0 up sets isPreviewingMp3. At 100 the listener removes
                    // itself.
                    track.bufferedPercentage = p;
                    track.isPreviewingMp3 = p >= 0;
                    track.isPreparingMp3 = false;
                    if (p == 100) {
                        m.setOnBufferingUpdateListener(null);
                    }
                }
            });
        }

        /**
         * Three cases: a tap on the row already previewing stops it; a tap on another row resets
         * the previous row; in every case except the stop, a new preview starts for the tapped
         * row.
         */
        private static void playTrackPreviewAt(int trackPosition) throws Exception {
            // Stop branch: this needs a live player, so after a completed preview the same row
            // falls through and starts again.
            if (currentPreviewingTrackPosition == trackPosition && mPlayer != null) {
                // stop playing current track...

                Track t = mRecyclerAdapter.getTrackAtIndex(currentPreviewingTrackPosition);
                // The tapped row is reset to idle and rebound.
                t.isPreparingMp3 = false;
                t.isPreviewingMp3 = false;
                t.previewTime = 0;
                t.bufferedPercentage = 0;
                MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter, trackPosition);

                // Cancels a link lookup that may still be running before the player is released.
                if (taskPreview != null) {
                    taskPreview.cancel(true);
                }

                destroyPlayer();
                return;
            } else if (currentPreviewingTrackPosition > -1 && currentPreviewingTrackPosition != trackPosition) {
                // stop playing previous track...
                Track t = mRecyclerAdapter.getTrackAtIndex(currentPreviewingTrackPosition);
                // The previous row is reset and rebound, and any link lookup still running for it
                // is cancelled.
                t.isPreparingMp3 = false;
                t.isPreviewingMp3 = false;
                t.previewTime = 0;
                t.bufferedPercentage = 0;
                MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter, currentPreviewingTrackPosition);

                MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter, trackPosition);


                if (taskPreview != null) {
                    taskPreview.cancel(true);
                }
            }


            // Releases any previous player before the new one is created, so only one player
            // exists at a time.
            destroyPlayer();
            currentPreviewingTrackPosition = trackPosition;
            Track track = mRecyclerAdapter.getTrackAtIndex(trackPosition);
            // start playing this track...
            track.isPreparingMp3 = true;
            // The row is rebound with isPreparingMp3 set, so it shows the queued and stop label
            // until buffering starts.
            MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter, trackPosition);

            createPlayerForTrack(track);

            // With a direct link, the player prepares in the background and onPrepared starts it.
            // Without one, the PreviewTask is given the player, the adapter and the row position,
            // and the task is kept in taskPreview so it can be cancelled.
            if (track.directLinkToMp3 != null && !track.directLinkToMp3.equals("")) {
                mPlayer.setDataSource(track.directLinkToMp3);

                mPlayer.prepareAsync();

                MyWoodenwareEdited.notifyDatasetChanged(mRecyclerAdapter, trackPosition);
            } else {
                taskPreview = new PreviewTask(track, mPlayer, mRecyclerAdapter, currentPreviewingTrackPosition);
                taskPreview.execute();
            }
        }

        /**
         * Passes the title of the track at this position to the activity's openSettings.
         */
        private void showLyrics(int pos) {
            ((MyWoodenwareEdited) c).openSettings(mRecyclerAdapter.getTrackAtIndex(pos).title);
        }

        /**
         * Left empty; the holder is registered as the row's click listener only outside tester
         * mode, where a tap has no effect.
         */
        @Override
        public void onClick(View v) {

        }
    }
}
