package com.adsdk.android.ads.banner;

import com.adsdk.core.AdCallbackBase;

/**
 * Banner callback base that adds empty onAdExpanded and onAdCollapsed hooks to AdCallbackBase, so
 * subclasses override only the events they need.
 */
public abstract class BannerAdListener extends AdCallbackBase {
    /**
     * Ad expanded
     */
    public void onAdExpanded() {
    }

    /**
     * Ad collapsed
     */
    public void onAdCollapsed() {
    }
}
