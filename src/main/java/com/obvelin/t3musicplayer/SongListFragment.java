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

import com.andexert.library.RippleView;

import java.util.ArrayList;

public class SongListFragment extends Fragment {

    ArrayList<Song> listSongs;
    RecyclerView allMusicRecycler_view;
    SongListAdapter adpter;

    /**
     * Static, so it always points at the search box of the most recently created view, which is
     * the one setEditTextVisibility writes to.
     */
    static EditText edtSearch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_lineamental, null);

        initializeView(view);

        // -1 means no album filter. It stays -1 when there are no arguments or no "albumid" key.
        int album_id = -1;
        Bundle bundle = getArguments();

        // This is set first so that the album title below can override it.
        CustomReplanted2.context.setToolBarText(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_beadle)));

        if (bundle != null) {

            album_id = bundle.getInt("albumid", -1);
            if (album_id != -1) {
                CustomReplanted2.context.setToolBarText("Album Songs");
            }
        }

        // On failure listSongs keeps its previous value, which is null on first creation, and no
        // adapter is built.
        try {
            listSongs = MediaStoreHelper.getAllSongList(getActivity(), album_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only seed the player's play list when it is still empty
        if (PlayerUtils.PLAY_LIST != null) {
            // A null PLAY_LIST is left null, and a non-empty one keeps its current queue.
            if (PlayerUtils.PLAY_LIST.size() == 0) {
                PlayerUtils.PLAY_LIST = listSongs;
            }
        }


        // The adapter is built once per fragment instance, so a recreated view reuses it with the
        // list it was first given.
        if (adpter == null)
            if (listSongs != null) {

                adpter = new SongListAdapter(getActivity(), listSongs);
            }

        AlphaInAnimationAdapter scaleAdapter = new AlphaInAnimationAdapter(adpter);
        ScaleInAnimationAdapter alphaAdapter = new ScaleInAnimationAdapter(scaleAdapter);

        allMusicRecycler_view.setAdapter(alphaAdapter);

        allMusicRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), allMusicRecycler_view,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        // Start playback once the ripple animation has finished
                        RippleView rv = (RippleView) view;
                        // Playback waits for the ripple to finish, and a listener is set anew on
                        // every click.
                        rv.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                            @Override
                            public void onComplete(RippleView rippleView) {

                                System.out.println("All music on Click");

                                // Clicking replaces the whole play list with this fragment's list,
                                // and position is taken as an index into listSongs.
                                CustomReplanted2.play_position = position;
                                PlayerUtils.PLAY_LIST = listSongs;
                                CustomReplanted2.status = "specific";
                                CustomReplanted2.context.setSongToPlayer();
                            }
                        });


                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke using the trimmed text. Nothing happens while the
                // adapter is missing.
                if (adpter != null)
                    adpter.filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    private void initializeView(View v) {

        allMusicRecycler_view = (RecyclerView) v.findViewById(R.id.m_humeri);
        allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        edtSearch = (EditText) v.findViewById(R.id.m_tictac);

    }

    /**
     * Setting the text triggers the watcher above, so this also filters the list.
     */
    public void setEditTextVisibility(String txt) {
        edtSearch.setText(txt);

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
