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
 * Lists artists with a live search box; tapping a row opens MainAnionic2 for that artist.
 */
public class ArtistListFragment extends Fragment
{
    RecyclerView artistRecyclerView;
    ArrayList<MyPresentativeModified> listArtist;
    ArtistAdapter artistAdapter;
    EditText edtArtistSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_anisogamies, null);

        initializeView(view);

        CustomReplanted2.context.setToolBarText(MyConditionsEdited.getInstance().decryptedstr(getResources().getString(R.string.str_tabooed)));

        try
        {
            // If loading throws, listArtist stays null and no ArtistAdapter is built.
            listArtist=AdapterPhosphoglyceratesModified.getArtistList(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Built only once per fragment instance; a later onCreateView reuses the existing adapter.
        if (artistAdapter==null && listArtist != null)
        {
            artistAdapter = new ArtistAdapter(listArtist);
        }

        // The adapter is wrapped twice, and the outermost wrapper is what the RecyclerView holds.
        CustomDirlModify alphaAdapter = new CustomDirlModify(artistAdapter);
        CustomOutpassesModify scaleAdapter = new CustomOutpassesModify(alphaAdapter);

        artistRecyclerView.setAdapter(scaleAdapter);

        artistRecyclerView.addOnItemTouchListener(new
                MainCyansClass(getActivity(), artistRecyclerView, new MainCyansClass.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, final int position)
            {
                RippleView rippleArtistListItem = (RippleView)view;

                // Navigation waits until the ripple animation completes before replacing the
                // fragment.
                rippleArtistListItem.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
                {
                    @Override
                    public void onComplete(RippleView rippleView)
                    {
                        Bundle b = new Bundle();

                        // position indexes listArtist, which holds the filtered rows, so it
                        // matches the row that was shown.
                        b.putInt("artistid", listArtist.get(position).getArtistID());

                        MainAnionic2 allMusic = new MainAnionic2();

                        allMusic.setArguments(b);
                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in,R.anim.slide_out).replace(R.id.custom_rabat,allMusic,"MainAnionic2").commit();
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
                    // The query is trimmed, so surrounding spaces never affect the match, and
                    // whitespace-only text shows every artist.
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
     * Setting the text fires the TextWatcher, so this also refilters the list; an empty string
     * restores all artists.
     */
    public void setEditTextVisibility(String filter)
    {
        edtArtistSearch.setText(filter);
    }

    /**
     * Shows listArtist from the enclosing fragment; filter rewrites that list in place.
     */
    class ArtistAdapter extends RecyclerView.Adapter<MainVaqueroClass>
    {
        ArrayList<MyPresentativeModified> listAdapter;

        public ArtistAdapter(ArrayList<MyPresentativeModified> list)
        {
            // Snapshot of the full list, taken from listArtist. filter rebuilds listArtist from
            // it, so clearing listArtist never loses artists.
            listAdapter = new ArrayList<>();
            listAdapter.addAll(listArtist);
        }

        public void filter(String charText)
        {
            // Both sides are lowercased in the default locale, which makes the substring match
            // case-insensitive; e.g. "bea" matches "The Beatles".
            charText = charText.toLowerCase(Locale.getDefault());
            listArtist.clear();

            if (charText.length() == 0) {
                listArtist.addAll(listAdapter);
            } else {
                for (MyPresentativeModified si : listAdapter) {
                    if (si.getArtistName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        listArtist.add(si);
                    }
                }
            }
            // Full refresh, since any number of rows may have changed.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the artist list failed to load.
            return (listArtist != null)? listArtist.size() : 0;
        }

        @Override
        public void onBindViewHolder(MainVaqueroClass artistViewHolder, int position)
        {
            artistViewHolder.txtArtistName.setText(listArtist.get(position).getArtistName());

            artistViewHolder.txtNoofAlbums.setText(listArtist.get(position).getNoOFAlbums() + " Albums");
        }

        @Override
        public MainVaqueroClass onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.custom_mediating,null);

            MainVaqueroClass mh = new MainVaqueroClass(v);

            return mh;
        }
    }


    void addBannnerAds(View view) {
        LinearLayout linearAdsBanner = (LinearLayout) view.findViewById(R.id.my_primsie);

        MainTangramsModify cd = new MainTangramsModify(getActivity());

        if (cd.isConnectingToInternet()) {
            linearAdsBanner.setVisibility(View.VISIBLE);

            // A banner is only added when the container is empty, so repeated calls never stack
            // ads.
            if (linearAdsBanner.getChildCount() <= 0) {
                AdView mAdView = new AdView(getActivity());

                mAdView.setAdSize(AdSize.SMART_BANNER);

                mAdView.setAdUnitId(MyConditionsEdited.getInstance().decryptedstr(getResources().getString(R.string.str_swaggie)));

                AdRequest adRequest = new AdRequest.Builder().build();

                linearAdsBanner.addView(mAdView);

                mAdView.loadAd(adRequest);
            }
        } else {
            // When offline, the container collapses and takes no space.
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
