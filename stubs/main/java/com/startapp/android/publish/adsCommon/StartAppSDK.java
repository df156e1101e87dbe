package com.startapp.android.publish.adsCommon;

import android.content.Context;

/** Stand-in for the second ad service's start call: it does nothing. */
public final class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
