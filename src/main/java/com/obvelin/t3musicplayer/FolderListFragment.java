/*
 * Lists the distinct parent folders of the songs that MediaStoreHelper returns and opens a
 * folder's contents on tap. onCreateView fills allFolders once, copies it into listFolders, and
 * binds the adapter to listFolders only. The search watcher rebuilds listFolders from allFolders
 * and notifies the adapter. Taps read listFolders, so a position refers to the filtered list as it
 * is shown.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The folders screen: every folder that holds a song of the media store, filtered by the search
 * box. A tap opens the folder's files in FolderSongsFragment.
 */
public class FolderListFragment extends Fragment {
    /**
     * Every folder found by the scan, in order of first appearance; listFolders is the filtered
     * subset that the adapter shows.
     */
    private final ArrayList<RootFolder> allFolders = new ArrayList<>();
    private final ArrayList<RootFolder> listFolders = new ArrayList<>();
    private RecyclerView.Adapter<SongViewHolder> adapter;
    private EditText edtSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_lineamental, null);
        CustomReplanted2.context.setToolBarText(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_devilkins)));
        // Cleared because these fields outlive the view, so a recreated view would otherwise add
        // each folder a second time.
        allFolders.clear();
        ArrayList<String> paths = new ArrayList<>();
        try {
            // For the songs /m/a/x.mp3, /m/a/y.mp3 and /m/b/z.mp3 this yields two folders, a and
            // b, because the path check skips the second a. A song whose path has no parent is
            // skipped. A failure partway keeps the folders found so far.
            for (Song song : MediaStoreHelper.getAllSongList(getActivity(), -1)) {
                File folder = new File(song.getSongUrl()).getParentFile();
                if (folder != null && !paths.contains(folder.getPath())) {
                    paths.add(folder.getPath());
                    allFolders.add(new RootFolder(folder.getName(), folder.getPath()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listFolders.clear();
        listFolders.addAll(allFolders);

        adapter = new RecyclerView.Adapter<SongViewHolder>() {
            @Override
            public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rowdy, null));
            }

            @Override
            public void onBindViewHolder(SongViewHolder holder, int position) {
                // The title line shows the folder name and the artist line shows its full path.
                holder.txtTitle.setText(listFolders.get(position).getRootFolderName());
                holder.txtArtist.setText(listFolders.get(position).getRootFolderPath());
            }

            @Override
            public int getItemCount() {
                return listFolders.size();
            }
        };
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.m_humeri);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ScaleInAnimationAdapter(new AlphaInAnimationAdapter(adapter)));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FolderSongsFragment folderSongs = new FolderSongsFragment();
                Bundle b = new Bundle();
                // This key must match the one FolderSongsFragment reads from its arguments.
                b.putString("folderpath", listFolders.get(position).getRootFolderPath());
                folderSongs.setArguments(b);
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                        .replace(R.id.custom_rabat, folderSongs, "FolderSongsFragment").commit();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        edtSearch = (EditText) view.findViewById(R.id.m_tictac);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching ignores case under the default locale and looks at the folder name
                // only, not the path. An empty box matches every folder, since any string contains
                // the empty string.
                String text = s.toString().trim().toLowerCase(Locale.getDefault());
                listFolders.clear();
                for (RootFolder folder : allFolders) {
                    if (folder.getRootFolderName().toLowerCase(Locale.getDefault()).contains(text)) {
                        listFolders.add(folder);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /** Setting the text fires the watcher, so this also filters the list. */
    public void setEditTextVisibility(String text) {
        // Call only after onCreateView, which sets edtSearch.
        edtSearch.setText(text);
    }
}
