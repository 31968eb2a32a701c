/*
 * Empty abstract base that subclasses extend to implement AdEventListener.
 */
package com.adsdk.core;

public abstract class AbstractAdListener implements AdEventListener {
    public AbstractAdListener() {
    }
}
