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

public class PlaylistSongsFragment extends Fragment {

    RecyclerView allMusicRecycler_view;
    RippleView rippleDone;
    EditText edtAllMusicSearch;
    SongListAdapter adpter;
    ArrayList<Song> listSongs;
    int playlistID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater contextThemeWrapper = LayoutInflater.from(getActivity());
        View v = contextThemeWrapper.inflate(R.layout.my_lineamental, null);

        initializeView(v);

        // -1 means no playlist was passed. It stays -1 unless the arguments hold a different
        // "playlistid", and it is also the id passed to getPlaylistSongs.
        playlistID = -1;

        Bundle bundle = this.getArguments();
        CustomReplanted2.context.setToolBarText(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_beadle)));

        if (bundle != null) {
            playlistID = bundle.getInt("playlistid", -1);
            if (playlistID != -1)
                CustomReplanted2.context.setToolBarText("Playlist Songs");
        }
        System.out.println("Play list Id +" + playlistID);
        try {
            // If loading throws, the list is shown empty.
            listSongs = MediaStoreHelper.getPlaylistSongs(getActivity(), playlistID);
        } catch (Exception e) {
            e.printStackTrace();
            listSongs = new ArrayList<Song>();
        }
        if (adpter == null && listSongs != null) {
            adpter = new SongListAdapter(getActivity(), listSongs);
        }
        // The song adapter is wrapped twice: the scale adapter wraps the alpha adapter, which
        // wraps adpter.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        allMusicRecycler_view.setAdapter(scaleAdapter);

        rippleDone.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Song ids are copied in list order, so three songs give an array of length 3.
                int[] id = new int[listSongs.size()];
                for (int i = 0; i < listSongs.size(); i++) {
                    id[i] = listSongs.get(i).getSongId();

                }
                Bundle b = new Bundle();
                b.putInt("playlistid", playlistID);
                b.putIntArray("songids", id);

                AddSongsFragment allMusic = new AddSongsFragment();
                allMusic.setArguments(b);
                // This fragment is replaced in custom_rabat, tagged "AddSongsFragment", with the
                // playlist id and song ids as arguments.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                        .replace(R.id.custom_rabat, allMusic, "AddSongsFragment")
                        .commit();

            }
        });
        allMusicRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), allMusicRecycler_view,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        System.out.println("All Playlist on Click");
                        // These shared player fields are all assigned before setSongToPlayer is
                        // called; position indexes listSongs.
                        CustomReplanted2.play_position = position;
                        PlayerUtils.PLAY_LIST = listSongs;
                        CustomReplanted2.status = "specific";
                        CustomReplanted2.context.setSongToPlayer();

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        edtAllMusicSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed first, so "  rock " filters as "rock".
                if (adpter != null)
                    adpter.filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    private void initializeView(View view) {
        rippleDone = (RippleView) view.findViewById(R.id.v_gamelan);
        rippleDone.setVisibility(View.VISIBLE);
        allMusicRecycler_view = (RecyclerView) view.findViewById(R.id.m_humeri);
        allMusicRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        edtAllMusicSearch = (EditText) view.findViewById(R.id.m_tictac);
    }

    /**
     * This replaces the search text, which fires the watcher and refilters the list.
     */
    public void setEditTextVisibility(String num) {
        edtAllMusicSearch.setText(num);
    }

}
