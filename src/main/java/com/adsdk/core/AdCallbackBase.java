package com.adsdk.core;

/**
 * Every callback is a no-op; subclasses override only the events they need.
 */
public abstract class AdCallbackBase {
    public void onAdLoaded() {}

    public void onAdLoadFailed(String code, String message) {}

    public void onAdDisplayFailed(String code, String message) {}

    public void onAdDisplayed() {}

    public void onAdClosed() {}

    public void onAdClicked() {}

    public void onAdOpened() {}
}
