/*
 * Declares banner ad operations: showing into a container, optionally with JSON ad data, hiding,
 * and toggling automatic refresh.
 */
package com.adsdk.android.ads.base;

import android.view.ViewGroup;

import com.adsdk.a.v0_2;

public interface IBannerAd extends v0_2 {

    void showAd(ViewGroup container);

    void showAd(ViewGroup container, String adJson);

    @Override
    void hidAd();

    void startAutoRefresh();

    void stopAutoRefresh();
}
