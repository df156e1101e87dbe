package com.obvelin.t3musicplayer;

import java.util.ArrayList;

/** What the search retriever and the info loader report to the search screen. */
interface SearchListener {
    void onStart(boolean isNew);

    void onComplete(ArrayList<Track> list, String key);

    void onError();

    void onAllInfoLoaded();
}
