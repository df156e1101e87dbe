package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for an artist item. Its views are looked up once per holder, so binding does not
 * repeat findViewById.
 */
public class ArtistViewHolder extends RecyclerView.ViewHolder {


    protected TextView txtArtistName;
    protected TextView txtNoofAlbums;
    protected ImageView img;

    public ArtistViewHolder(View v) {
        super(v);
        this.img = (ImageView) v.findViewById(R.id.v_drippers);
        this.txtArtistName = (TextView) v.findViewById(R.id.m_elegizes);
        this.txtNoofAlbums = (TextView) v.findViewById(R.id.my_azine);
    }
}
