/*
 * Listener that extends AdEventListener with no-argument callbacks for a load that succeeded or
 * failed.
 */
package com.adsdk.core;

public interface AdLoadListener extends AdEventListener {

    void onLoaded();

    void onFailed();

}
