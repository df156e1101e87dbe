package com.startapp.android.publish.adsCommon;

import android.content.Context;

/** Stand-in for the second ad service's full-screen ads: none is ever shown. */
public final class StartAppAd {
    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public static void showAd(Context context) {
    }
}
