package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/* Stand-in for Fyber FairBid (not served by any registry here): only the members the project calls. */
public interface BannerListener {
    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onLoad(String placementId);

    void onError(String placementId, BannerError bannerError);

    void onRequestStart(String placementId, String requestId);
}
