package com.obvelin.t3musicplayer;

import android.content.Context;

import java.util.Locale;

/**
 * Holds what the app knows of the user for this process: the device language, whether the app
 * runs in tester mode, and the location handed to the ad services.
 */
class UserInfo {
    private static UserInfo instance;

    String language = Locale.getDefault().getLanguage();
    boolean isTester = false;
    double lat = 0;
    double lon = 0;

    static synchronized UserInfo getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }
}
