package com.startapp.android.publish.ads.banner;

import android.view.View;

/** Stand-in for the second ad service's banner listener; the stand-in banner never calls it. */
public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
