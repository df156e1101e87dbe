/*
 * Builds the drawer as a RecyclerView of ten NavigationItem rows, links it to the toolbar's drawer
 * button, and passes row taps and ripple completions on to the hosting activity. onCreateView
 * creates the adapter and registers this fragment as its callback. setup supplies the DrawerLayout
 * that a tap closes. Both callbacks cast getActivity() to NavigationDrawerCallbacks, so the host
 * activity must implement that interface.
 */
package com.obvelin.t3musicplayer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: lists the ten entries CustomReplanted2.changeFragment handles and hands
 * a tap to the activity.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {
    private NavigationDrawerAdapter mAdapter;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setBackgroundColor(0xFF263238);
        // Most labels are string resources passed through StringCipher.decryptedstr before
        // display; two are literal text.
        StringCipher hidden = StringCipher.getInstance();
        // The order of these calls fixes the positions reported to the activity: the first entry
        // is 0 and "Exit" is 9.
        List<NavigationItem> entries = new ArrayList<>();
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_beadle)), android.R.drawable.ic_media_play));
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_tabooed)), android.R.drawable.ic_menu_myplaces));
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_pinched)), android.R.drawable.ic_menu_gallery));
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_devilkins)), android.R.drawable.ic_menu_agenda));
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_ganef)), android.R.drawable.ic_menu_sort_by_size));
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_predictability)), android.R.drawable.ic_menu_crop));
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_axolotl)), android.R.drawable.ic_menu_preferences));
        entries.add(new NavigationItem("More apps", android.R.drawable.ic_menu_more));
        entries.add(new NavigationItem(hidden.decryptedstr(getString(R.string.str_rationalizers)), android.R.drawable.btn_star));
        entries.add(new NavigationItem("Exit", android.R.drawable.ic_menu_close_clear_cancel));
        mAdapter = new NavigationDrawerAdapter(entries);
        // The fragment itself listens, so it can move the highlight and close the drawer before it
        // forwards the position.
        mAdapter.setNavigationDrawerCallbacks(this);
        list.setAdapter(mAdapter);
        return list;
    }

    /** Joins the drawer to its layout and the toolbar's drawer button. */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Both description ids are app_name, used as the accessibility text for opening and for
        // closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // selectPosition repaints the old and the new row, so the highlight moves to the tapped
        // row.
        mAdapter.selectPosition(position);
        // mDrawerLayout stays null until setup runs, so a tap before then only selects the row and
        // forwards it.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    /**
     * Forwarded unchanged; no drawer or selection state is touched here.
     */
    @Override
    public void rippleComplete(int selected) {
        ((NavigationDrawerCallbacks) getActivity()).rippleComplete(selected);
    }
}
