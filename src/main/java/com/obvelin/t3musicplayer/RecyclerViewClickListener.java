package com.obvelin.t3musicplayer;

import android.view.View;

/** Taps and long presses on the rows of the downloads list. */
interface RecyclerViewClickListener {
    void recyclerViewItemClicked(View v, int position);

    boolean recyclerViewItemLongClicked(View v, int position);
}
