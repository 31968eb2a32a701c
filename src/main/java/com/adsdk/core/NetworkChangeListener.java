/*
 * Callback interface that reports network connectivity changes as a boolean.
 */
package com.adsdk.core;

public interface NetworkChangeListener {
    void onNetworkChanged(boolean isAvailable);
}
