package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.startapp.android.publish.common.model.AdPreferences;

/** Stand-in for the second ad service's banner: an empty view. */
public class Banner extends FrameLayout {
    public Banner(Context context, AdPreferences preferences, BannerListener listener) {
        super(context);
    }
}
