package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public abstract class NativeAd {
    /** A native ad's image: drawn, with where it came from and its scale. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
