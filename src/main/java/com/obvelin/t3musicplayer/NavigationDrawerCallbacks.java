package com.obvelin.t3musicplayer;

/**
 * Callbacks for drawer item selection and for ripple completion.
 */
public interface NavigationDrawerCallbacks {

    void onNavigationDrawerItemSelected(final int position);

    void rippleComplete(final int selected);
}
