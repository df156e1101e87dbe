package com.startapp.android.publish.common.model;

/** Stand-in for the second ad service's targeting preferences. */
public class AdPreferences {
    public AdPreferences setLatitude(double latitude) {
        return this;
    }

    public AdPreferences setLongitude(double longitude) {
        return this;
    }
}
