/*
 * Binds songs, showing each one's name and artist, to a RecyclerView and filters them by name. The
 * constructor keeps the caller's list as the visible rows and copies it into listAdapter as a
 * snapshot. filter rebuilds the visible list from that snapshot.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;

public class SongListAdapter extends RecyclerView.Adapter<SongViewHolder> {
    ArrayList<Song> listSongs;
    Context context;
    ArrayList<Song> listAdapter;

    public SongListAdapter(Context ctx,ArrayList<Song> list)
    {
        context = ctx;
        // Not copied, so filter changes the caller's own list in place.
        listSongs = list;
        listAdapter = new ArrayList<>();
        listAdapter.addAll(listSongs);
    }

    /**
     * Case-insensitive substring match on the song name, and an empty query restores all songs.
     * For example, "love" keeps "Lovely Day" and drops "Yesterday".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        listSongs.clear();

        if (charText.length() == 0) {
            listSongs.addAll(listAdapter);
        } else {
            for (Song si : listAdapter) {
                if (si.getSongName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    listSongs.add(si);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return (listSongs != null) ? listSongs.size() : 0;
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position)
    {
        holder.txtTitle.setText(listSongs.get(position).getSongName());

        holder.txtArtist.setText(listSongs.get(position).getSongArtistName());
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.custom_rowdy, null);

        return new SongViewHolder(v);
    }
}
