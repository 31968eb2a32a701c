/*
 * Interstitial callback type for clients; it adds nothing to AdCallbackBase.
 */
package com.adsdk.android.ads.interstitial;

import com.adsdk.core.AdCallbackBase;

public abstract class InterstitialAdListener extends AdCallbackBase {
}
