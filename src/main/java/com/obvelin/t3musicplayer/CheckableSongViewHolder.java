package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Track-row ViewHolder that adds a checkbox and a selection overlay to the cover, title and artist
 * views, all resolved once here.
 */
public class CheckableSongViewHolder extends RecyclerView.ViewHolder {
    protected TextView txtTitle, txtArtist;
    protected ImageView img;
    protected View selectedOverlay;
    protected CheckBox imgAddToList;


    public CheckableSongViewHolder(View itemView) {

        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.view_methodized);
        txtTitle = (TextView) itemView.findViewById(R.id.v_mahouts);
        txtArtist = (TextView) itemView.findViewById(R.id.view_slavering);
        imgAddToList = (CheckBox) itemView.findViewById(R.id.m_cymose);
        selectedOverlay = itemView.findViewById(R.id.custom_nizams);

    }


}
