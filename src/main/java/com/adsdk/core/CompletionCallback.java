/*
 * No-argument, single-method callback interface, so a lambda can implement it.
 */
package com.adsdk.core;

public interface CompletionCallback {
    void onComplete();
}
