/*
 * Immutable pair of a display label and a drawable resource id, read by NavigationDrawerAdapter
 * when it binds a row.
 */
package com.obvelin.t3musicplayer;

/** One drawer entry: its text and icon. */
public class NavigationItem {
    private final String mText;
    private final int mDrawable;

    public NavigationItem(String text, int drawable) {
        mText = text;
        mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public int getDrawable() {
        return mDrawable;
    }
}
