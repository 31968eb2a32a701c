package com.adsdk.core;

/**
 * An ad whose view can be hidden while it stays loaded.
 */
public interface AdHidingHelper {
    void hidAd();
}
