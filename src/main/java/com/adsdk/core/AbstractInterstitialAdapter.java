/*
 * Empty abstract base for interstitial adapters; it adds nothing to BaseAd.
 */
package com.adsdk.core;

public abstract class AbstractInterstitialAdapter extends BaseAd {
}
