/*
 * Listener that extends AdEventListener with no-argument callbacks for an ad being shown and
 * dismissed.
 */
package com.adsdk.core;

public interface AdShowListener extends AdEventListener {

    void onShown();

    void onDismissed();

}
