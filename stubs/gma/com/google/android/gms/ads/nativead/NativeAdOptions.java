package com.google.android.gms.ads.nativead;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
