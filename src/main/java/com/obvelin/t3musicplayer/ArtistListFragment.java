/*
 * Shows the device's artists in a list that a search box narrows as the user types, and opens an
 * album list for the tapped artist. onCreateView loads the artists, wraps one ArtistAdapter in
 * fade and scale animation adapters, and wires the row-tap and text-change listeners. The
 * fragment's listArtist is also the adapter's visible list: filter empties and refills it in place
 * from the adapter's own snapshot. So a tapped position always indexes the rows currently on
 * screen.
 */
package com.obvelin.t3musicplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists artists with a live search box; tapping a row opens AlbumListFragment for that artist.
 */
public class ArtistListFragment extends Fragment
{
    /**
     * Assigned in initializeView, which must run before the adapter and the touch listener are
     * attached to it.
     */
    RecyclerView artistRecyclerView;
    /**
     * The visible rows, shared with ArtistAdapter, which clears and refills this same list on
     * every filter call. It stays null if loading throws.
     */
    ArrayList<Artist> listArtist;
    ArtistAdapter artistAdapter;
    EditText edtArtistSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_anisogamies, null);

        initializeView(view);

        CustomReplanted2.context.setToolBarText(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_tabooed)));

        try
        {
            listArtist=MediaStoreHelper.getArtistList(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Keeps an existing adapter, and with it the current filter, when the view is rebuilt. A
        // new adapter is made only once the list has loaded.
        if (artistAdapter==null && listArtist != null)
        {
            artistAdapter = new ArtistAdapter(listArtist);
        }

        // The scale adapter wraps the fade adapter, which wraps artistAdapter, so new rows both
        // fade and scale in.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(artistAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);

        artistRecyclerView.setAdapter(scaleAdapter);

        artistRecyclerView.addOnItemTouchListener(new
                RecyclerItemClickListener(getActivity(), artistRecyclerView, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, final int position)
            {
                RippleView rippleArtistListItem = (RippleView)view;

                // Navigation waits for the ripple animation to finish. Each tap sets a fresh
                // listener on the tapped row.
                rippleArtistListItem.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
                {
                    @Override
                    public void onComplete(RippleView rippleView)
                    {
                        Bundle b = new Bundle();

                        // The position indexes the filtered list. With two matches shown, position
                        // 1 is the second match, not the second artist overall.
                        b.putInt("artistid", listArtist.get(position).getArtistID());

                        AlbumListFragment allMusic = new AlbumListFragment();

                        allMusic.setArguments(b);
                        // Replaces whatever is in the container with the album list, tagged
                        // "AlbumListFragment", and uses the slide animations.
                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in,R.anim.slide_out).replace(R.id.custom_rabat,allMusic,"AlbumListFragment").commit();
                    }
                });
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        }));

        edtArtistSearch.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (artistAdapter!=null)
                {
                    // Spaces are trimmed first, so typing "  bea " filters on "bea".
                    artistAdapter.filter(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    private void initializeView(View v)
    {
        artistRecyclerView = (RecyclerView)v.findViewById(R.id.view_bustled);
        artistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        edtArtistSearch = (EditText)v.findViewById(R.id.custom_chromous);
    }

    /**
     * Setting the text fires the TextWatcher, so this also re-filters the list.
     */
    public void setEditTextVisibility(String filter)
    {
        edtArtistSearch.setText(filter);
    }

    class ArtistAdapter extends RecyclerView.Adapter<ArtistViewHolder>
    {
        /**
         * The full, unfiltered artist list that every filter pass reads from.
         */
        ArrayList<Artist> listAdapter;

        public ArtistAdapter(ArrayList<Artist> list)
        {
            listAdapter = new ArrayList<>();
            // Copies the fragment's listArtist field rather than the parameter. At the one call
            // shown, both are the same list.
            listAdapter.addAll(listArtist);
        }

        /**
         * Matching is a case-insensitive substring test against the artist name, and an empty
         * query restores every artist. For example, "bea" keeps "The Beatles" and drops "Adele".
         */
        public void filter(String charText)
        {
            charText = charText.toLowerCase(Locale.getDefault());
            listArtist.clear();

            if (charText.length() == 0) {
                listArtist.addAll(listAdapter);
            } else {
                for (Artist si : listAdapter) {
                    if (si.getArtistName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        listArtist.add(si);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return (listArtist != null)? listArtist.size() : 0;
        }

        @Override
        public void onBindViewHolder(ArtistViewHolder artistViewHolder, int position)
        {
            artistViewHolder.txtArtistName.setText(listArtist.get(position).getArtistName());

            // For example, an artist with 3 albums shows "3 Albums".
            artistViewHolder.txtNoofAlbums.setText(listArtist.get(position).getNoOFAlbums() + " Albums");
        }

        @Override
        public ArtistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.custom_mediating,null);

            return new ArtistViewHolder(v);
        }
    }


    /**
     * Adds a smart banner ad inside the my_primsie container while a connection is available, and
     * hides the container otherwise.
     */
    void addBannnerAds(View view) {
        LinearLayout linearAdsBanner = (LinearLayout) view.findViewById(R.id.my_primsie);

        ConnectionDetector cd = new ConnectionDetector(getActivity());

        if (cd.isConnectingToInternet()) {
            linearAdsBanner.setVisibility(View.VISIBLE);

            // A banner is added only when the container is empty, so repeated calls never stack
            // banners.
            if (linearAdsBanner.getChildCount() <= 0) {
                AdView mAdView = new AdView(getActivity());

                mAdView.setAdSize(AdSize.SMART_BANNER);

                mAdView.setAdUnitId(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_swaggie)));

                AdRequest adRequest = new AdRequest.Builder().build();

                linearAdsBanner.addView(mAdView);

                mAdView.loadAd(adRequest);
            }
        } else {
            linearAdsBanner.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
