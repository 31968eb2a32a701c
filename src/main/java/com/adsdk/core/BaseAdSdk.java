/*
 * Abstract base with only a no-argument constructor, so concrete subclasses must implement
 * AdEventListener.
 */
package com.adsdk.core;

public abstract class BaseAdSdk implements AdEventListener {
    public BaseAdSdk() {
        super();
    }
}
