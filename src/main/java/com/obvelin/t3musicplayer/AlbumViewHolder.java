package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for albums. Its views are found once at creation; AlbumsAdapter then fills in the
 * name, artist and song count.
 */
public class AlbumViewHolder extends RecyclerView.ViewHolder {
    protected ImageView img;
    protected TextView txtAlbumsArtist;
    protected TextView txtNoofSongs;
    protected TextView txtAlbumsName;

    public AlbumViewHolder(View view) {
        super(view);

        this.img = (ImageView) view.findViewById(R.id.v_borty);
        this.txtAlbumsName = (TextView) view.findViewById(R.id.v_handlooms);
        this.txtAlbumsArtist = (TextView) view.findViewById(R.id.v_speer);
        this.txtNoofSongs = (TextView) view.findViewById(R.id.view_rectilinear);
    }
}
