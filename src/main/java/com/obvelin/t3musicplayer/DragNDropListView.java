package com.obvelin.t3musicplayer;

import android.content.Context;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A list whose rows can be dragged to another place: the drop listener moves the entry. */
public class DragNDropListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mDragFrom = INVALID_POSITION;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragFrom = position;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragFrom == INVALID_POSITION) break;
                // A drag holds the list still, so the row under the finger stays the drop target;
                // a finger near the top or bottom edge scrolls it, so every row can be reached.
                int edge = getHeight() / 5;
                ListViewCompat.scrollListBy(this, event.getY() < edge ? -edge / 4
                        : event.getY() > getHeight() - edge ? edge / 4 : 0);
                return true;
            case MotionEvent.ACTION_UP:
                if (mDropListener != null && mDragFrom != INVALID_POSITION && position != INVALID_POSITION
                        && position != mDragFrom) {
                    mDropListener.drop(mDragFrom, position);
                }
                mDragFrom = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragFrom = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }
}
