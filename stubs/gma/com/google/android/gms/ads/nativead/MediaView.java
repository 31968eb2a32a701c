package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
