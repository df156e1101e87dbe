package com.obvelin.t3musicplayer;

import java.util.ArrayList;

/** What the search retriever and the info loader report to the search screen. */
interface ActivityBuffaloberryModified {
    void onStart(boolean isNew);

    void onComplete(ArrayList<MyWiddles2> list, String key);

    void onError();

    void onAllInfoLoaded();
}
