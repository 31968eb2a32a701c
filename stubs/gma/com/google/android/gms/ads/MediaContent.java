package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* A native ad's media: the stand-in's ads carry an image, no video. */
public interface MediaContent {
    boolean hasVideoContent();

    Drawable getMainImage();
}
