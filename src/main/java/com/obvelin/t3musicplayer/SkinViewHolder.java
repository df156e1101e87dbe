package com.obvelin.t3musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

/** Row holder of the skin grid: the skin's picture and the tick of the chosen one. */
public class SkinViewHolder extends RecyclerView.ViewHolder {
    protected ImageView img;
    protected CheckBox chkSelectedSkin;

    public SkinViewHolder(View view) {
        super(view);
        img = (ImageView) view.findViewById(R.id.view_methodized);
        chkSelectedSkin = (CheckBox) view.findViewById(R.id.m_cymose);
    }
}
