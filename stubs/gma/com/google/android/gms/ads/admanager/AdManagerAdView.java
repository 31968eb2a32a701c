package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* An Ad Manager banner view: the same view as AdView. */
public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
