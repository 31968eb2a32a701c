/*
 * Abstract ad base extending BaseAd that subclasses complete with callbacks for errors, named
 * events, showing and closing.
 */
package com.adsdk.core;

public abstract class AdEventHandler extends BaseAd {

    public abstract void onAdError(String error);

    public abstract void onAdEvent(String method, String tag);

    public abstract void onAdShown();

    public abstract void onAdClosed();

}
