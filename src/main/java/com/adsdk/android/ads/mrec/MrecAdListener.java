/*
 * Ad callbacks with empty hooks for an mrec expanding or collapsing.
 */
package com.adsdk.android.ads.mrec;

import com.adsdk.core.AdCallbackBase;

public abstract class MrecAdListener extends AdCallbackBase {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
