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

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists albums, limited to one artist when an "artistid" argument is given, with a search box that
 * filters the rows shown.
 */
public class AlbumListFragment extends Fragment {

    RecyclerView allAlbumeRecycler_view;
    ArrayList<Album> listAlbums;
    AlbumsAdapter albumsAdapter;
    EditText edtAlbumSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.v_swath, null);
        initializeView(view);
        // Stays -1 when no argument or no "artistid" key is present; that value is passed on to
        // the album query unchanged.
        int artist_id = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            artist_id = bundle.getInt("artistid", -1);
            if (artist_id != -1) {
                CustomReplanted2.context.setToolBarText("Artist Songs");
            }
        }
        try {
            // If loading throws, listAlbums stays null and no AlbumsAdapter is created below.
            listAlbums = MediaStoreHelper.getAlbumsList(getActivity(),artist_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (albumsAdapter == null && listAlbums != null) {
            albumsAdapter = new AlbumsAdapter( listAlbums);
        }
        AlphaInAnimationAdapter animatedAdapter = new AlphaInAnimationAdapter(albumsAdapter);
        ScaleInAnimationAdapter disHelRecyclerAdapter = new ScaleInAnimationAdapter(animatedAdapter);
        allAlbumeRecycler_view.setAdapter(disHelRecyclerAdapter);
        allAlbumeRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), allAlbumeRecycler_view, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle b = new Bundle();
                // position indexes the filtered listAlbums, so after a search the click opens the
                // album shown in that row.
                b.putInt("albumid", listAlbums.get(position).getAlbumID());
                SongListFragment allMusic  = new SongListFragment();
                allMusic.setArguments(b);
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.custom_rabat,allMusic,"SongListFragment").commit();

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        edtAlbumSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(albumsAdapter!=null) {
                    // The null check covers the case where the album list failed to load. Leading
                    // and trailing spaces are trimmed, so "  " behaves like an empty search.
                    albumsAdapter.filter(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });
        return view;
    }

    private void initializeView(View v) {
        allAlbumeRecycler_view = (RecyclerView) v.findViewById(R.id.v_empurples);
        allAlbumeRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        edtAlbumSearch = (EditText)v.findViewById(R.id.view_sicklying);
    }

    /**
     * Setting the text fires onTextChanged, which filters the list.
     */
    public void setEditTextVisibility(String txt){
        edtAlbumSearch.setText(txt);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the fragment's listAlbums directly. listAdapter keeps the full unfiltered set so a
     * search can be undone.
     */
    class AlbumsAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

        ArrayList<Album> listAdapter = new ArrayList<>();

        public AlbumsAdapter(ArrayList<Album> list) {
            // Copies the fragment's list at construction; filter() rebuilds listAlbums only from
            // this copy.
            this.listAdapter.addAll(listAlbums);
        }

        /**
         * Case-insensitive substring match on album name, e.g. "bey" matches "Abbey Road". An
         * empty query restores every album.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // The shared list is cleared in place so the adapter and the click handler always see
            // the same rows.
            listAlbums.clear();
            if (charText.length() == 0) {
                listAlbums.addAll(listAdapter);

            }else{
                for (Album si : listAdapter) {
                    if (si.getAlbumName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        listAlbums.add(si);
                    }
                }
            }
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return (null != listAlbums ? listAlbums.size() : 0);
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder albumeHoder, final int position) {
            albumeHoder.txtAlbumsName.setText(listAlbums.get(position).getAlbumName());
            albumeHoder.txtAlbumsArtist.setText(listAlbums.get(position).getAlbumArtist());
            // For example, 12 becomes "12 Songs".
            albumeHoder.txtNoofSongs.setText(listAlbums.get(position).getNoOfSongs() + " Songs");
        }
        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_midwives, null);
            return new AlbumViewHolder(v);
        }
    }
}
