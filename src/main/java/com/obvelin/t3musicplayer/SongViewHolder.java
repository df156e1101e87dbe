package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for a track row that resolves the cover, title and artist views once, so binding
 * doesn't repeat findViewById.
 */
public class SongViewHolder extends RecyclerView.ViewHolder {
    protected TextView txtTitle;
    protected TextView txtArtist;
    protected ImageView img;

    public SongViewHolder(View itemView) {
        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.view_methodized);
        txtTitle = (TextView) itemView.findViewById(R.id.v_mahouts);
        txtArtist = (TextView) itemView.findViewById(R.id.view_slavering);
    }
}
