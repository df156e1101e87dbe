/*
 * Feeds each touch event to one GestureDetector and turns a long, fast fling into one of four
 * swipe hooks. The hook's return value becomes the listener's result. Subclasses override the
 * hooks, and the defaults return false.
 */
package com.obvelin.t3musicplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns flings into swipes in four directions. A fling counts when it travels
 * more than SWIPE_THRESHOLD pixels faster than SWIPE_VELOCITY_THRESHOLD along its main axis.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is created on the first event because it needs the view's Context; after
        // that it is reused.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true claims the DOWN event, so the view keeps getting the later
                    // events that onFling needs.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();
                    // The axis with more travel decides the direction. For example, diffX -150 and
                    // diffY 40 with velocityX -800 gives onSwipeLeft. Equal travel goes to the
                    // vertical branch.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            return diffX > 0 ? onSwipeRight() : onSwipeLeft();
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        return diffY > 0 ? onSwipeBottom() : onSwipeTop();
                    }
                    // Flings that are too short or too slow report false.
                    return false;
                }
            });
        }
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }
}
