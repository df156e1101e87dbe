package com.obvelin.t3musicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment that lists saved playlists and filters them by name. A tap opens a playlist; a long
 * press offers add, rename and remove.
 */
public class PlaylistListFragment extends Fragment {

    RecyclerView playlistcRecycler_view;
    RippleView rippleaddImageFromGallary;
    PlaylistAdapter playlistAdapter;
    ArrayList<Playlist> listPlaylist;
    EditText edtPlaylistSearch;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the XML root are not applied.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_anageneses, null);
        initializeView(v);
        // If loading fails, listPlaylist stays null and no PlaylistAdapter is built, so the
        // wrappers below receive null.
        try {
            listPlaylist = MediaStoreHelper.getPlaylist(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Built once per fragment instance. A recreated view reuses the adapter and its original
        // snapshot.
        if (playlistAdapter == null && listPlaylist != null) {
            playlistAdapter = new PlaylistAdapter(listPlaylist);
        }

        // The RecyclerView holds only the outer wrapper; filter() still calls the inner
        // PlaylistAdapter directly.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(playlistAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        playlistcRecycler_view.setAdapter(scaleAdapter);

        rippleaddImageFromGallary.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                addPlaylist();

            }
        });
        playlistcRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), playlistcRecycler_view, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // The position indexes the filtered listPlaylist, so it matches the row shown. Ids
                // are stored as strings and must parse as int, or NumberFormatException is thrown.
                openDialog(listPlaylist.get(position).getPlaylistName(), Integer.parseInt(listPlaylist.get(position).getPlaylistId()));
            }

            @Override
            public void onItemClick(View view, final int position) {
                // The id is kept in this static field and also passed in the bundle under
                // "playlistid".
                PlayerUtils.playlistID = Integer.parseInt(listPlaylist.get(position).getPlaylistId());
                Bundle b = new Bundle();
                b.putInt("playlistid", Integer.parseInt(listPlaylist.get(position).getPlaylistId()));
                System.out.println("Play list Id " + listPlaylist.get(position).getPlaylistId());
                PlaylistSongsFragment allMusic = new PlaylistSongsFragment();
                allMusic.setArguments(b);
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.custom_rabat, allMusic, "PlaylistSongsFragment").commit();

            }
        }));

        edtPlaylistSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Runs on every keystroke. Trimming means leading or trailing spaces never change
                // the matches.
                if (playlistAdapter != null) {
                    playlistAdapter.filter(cs.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        return v;
    }

    /**
     * PlaylistAdapter  Adapter Class
     */
    class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
        /**
         * Unfiltered snapshot. listPlaylist holds what is displayed and is rebuilt from this
         * snapshot on each filter.
         */
        ArrayList<Playlist> listAdapter = new ArrayList<Playlist>();

        public PlaylistAdapter(ArrayList<Playlist> listArrayList) {
            // The snapshot is copied from the fragment's listPlaylist; the only caller passes that
            // same list.
            listAdapter.addAll(listPlaylist);
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_mediating, null);
            return new PlaylistViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PlaylistViewHolder viewholder, int i) {

            viewholder.img.setImageResource(R.drawable.playlist_blankart);
            viewholder.txtPlaylistName.setText(listPlaylist.get(i).getPlaylistName());
            // The song count is left blank.
            viewholder.txtNoofSongs.setText("");
        }

        @Override
        public int getItemCount() {
            return (listPlaylist != null) ? listPlaylist.size() : 0;
        }

        /**
         * Case-insensitive substring match on playlist name, using the default locale. Example:
         * "roc" keeps "Rock Hits" and "Prog Rock". An empty query restores every playlist.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // listPlaylist is cleared in place because binding, getItemCount and the click
            // handlers all read that list.
            listPlaylist.clear();
            if (charText.length() == 0) {
                listPlaylist.addAll(listAdapter);
            } else {
                for (Playlist b : listAdapter) {
                    if (b.getPlaylistName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        listPlaylist.add(b);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    void openDialog(final String playlistname, final int playlistId) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(playlistname);
        // Actions are chosen by comparing label text, so these labels and the checks below must
        // stay identical.
        final String[] list = {"Add Playlist", "Rename list", "Remove list"};
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(list[0]);
        arrayAdapter.add(list[1]);
        arrayAdapter.add(list[2]);
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String strName = arrayAdapter.getItem(which);
                if (strName.equals(list[0])) {
                    addPlaylist();
                } else if (strName.equals(list[1])) {
                    renamePlaylistDialoig(playlistId, playlistname);
                } else if (strName.equals(list[2])) {
                    AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
                    builderInner.setMessage(strName);
                    // The message shows the chosen label, "Remove list".
                    builderInner.setTitle("Are you sure to delete playlist?");
                    builderInner.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // Errors are only logged, and the list is reloaded either way.
                                MediaStoreHelper.deletePlaylist(getActivity(), playlistId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // A fresh fragment instance reloads playlists from storage instead of
                            // updating this adapter.
                            getFragmentManager().beginTransaction().replace(R.id.custom_rabat, new PlaylistListFragment(), "PlaylistListFragment").commit();
                        }
                    });
                    builderInner.show();

                }
            }
        });
        builderSingle.show();
    }

    private void initializeView(View v) {
        playlistcRecycler_view = (RecyclerView) v.findViewById(R.id.custom_costlinesses);
        playlistcRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        rippleaddImageFromGallary = (RippleView) v.findViewById(R.id.v_saluting);
        edtPlaylistSearch = (EditText) v.findViewById(R.id.v_overintensities);
    }

    /**
     * Add Playlist Dialog
     */
    void addPlaylist() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Add Playlist");
        alertDialog.setMessage("Enter Playlist Name");
        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp);
        input.setHint("Playlist name");
        alertDialog.setView(input);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String playlistName = input.getText().toString();
                // Only an exactly empty name is rejected. A name of spaces is accepted because
                // nothing is trimmed. The dialog closes after the toast.
                if (playlistName.equals("")) {
                    Toast.makeText(getActivity(), "Enter Playlist Name", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        MediaStoreHelper.writePlaylist(getActivity(), playlistName, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally, so the list reloads even when the write throws.
                        getFragmentManager().beginTransaction().replace(R.id.custom_rabat, new PlaylistListFragment(), "PlaylistListFragment").commit();
                    }
                }
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The same dialog serves the toolbar ripple and the long-press "Add Playlist" action.
        alertDialog.show();
    }

    void renamePlaylistDialoig(final int playlistId, String name) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Rename Playlist");
        alertDialog.setMessage("Enter New Playlist Name");
        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        input.setLayoutParams(lp);
        input.setText(name);
        input.setHint("Playlist name");
        alertDialog.setView(input);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String playlistName = input.getText().toString();
                if (playlistName.equals("")) {
                    Toast.makeText(getActivity(), "Enter Playlist Name", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        MediaStoreHelper.renamePlaylist(getActivity(), playlistId, playlistName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Reloads after an attempted rename, but not when the name was empty.
                    getFragmentManager().beginTransaction().replace(R.id.custom_rabat, new PlaylistListFragment(), "PlaylistListFragment").commit();
                }
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void setEditTextVisibility(String text) {
        // Setting text fires onTextChanged, which re-filters the list.
        edtPlaylistSearch.setText(text);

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
