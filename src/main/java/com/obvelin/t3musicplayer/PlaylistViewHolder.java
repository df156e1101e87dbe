package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for playlists. It looks up its child views once per row view, so binding only sets
 * their content.
 */
public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        protected ImageView img;
        protected TextView txtPlaylistName;
        protected TextView txtNoofSongs;
        public PlaylistViewHolder(View view) {
            super(view);

            this.img = (ImageView) view.findViewById(R.id.v_drippers);
            this.txtPlaylistName = (TextView) view.findViewById(R.id.m_elegizes);
            this.txtNoofSongs = (TextView) view.findViewById(R.id.my_azine);
        }
    }
