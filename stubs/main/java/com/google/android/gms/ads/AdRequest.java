/*
 * Builds empty requests; addTestDevice ignores the id it gets.
 */
package com.google.android.gms.ads;

/** Stand-in for the ad service's request. */
public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        public Builder addTestDevice(String id) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
