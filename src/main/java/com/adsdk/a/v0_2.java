package com.adsdk.a;

import com.adsdk.core.AdHidingHelper;

/**
 * The hidAd() type under the name the banner interface uses: the same type as AdHidingHelper.
 */
public interface v0_2 extends AdHidingHelper {
}
