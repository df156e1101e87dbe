/*
 * Gives every grid cell the same inset on all four sides, so neighbouring cells sit two insets
 * apart.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even spacing around every cell of a grid. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpacesItemDecoration(Context context) {
        // Four density-independent pixels in screen pixels, rounded: density 1.5 gives 6 px,
        // density 2.0 gives 8.
        mSpace = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
