/*
 * Wraps one AppLovin MAX interstitial ad unit as a loadable, showable ad for the SDK's base
 * classes, and passes the outcome of each MAX listener callback to AdEventUtil tracking and, when
 * set, to the request tracker. load() creates the MAX ad once. It then either routes through an
 * APS bid first, whose callback calls loadAd(), or computes an optional floor price and calls
 * loadAd() directly. loadAd() starts a timeout that a load result or a close cancels. Showing goes
 * through onAdError(), which posts showAd() 100 ms later, and onAdClosed() destroys the MAX ad so
 * the next load() builds a fresh one. The callbacks share maxAd, placement and the request and
 * show start times.
 */
package com.adsdk.core;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MaxInterstitialAdapter2 extends AdEventHandler {
    /**
     * Floor price in the per-thousand scale, i.e. bidPrice times 1000 with the jump ratio applied;
     * 0 means no floor was set for the current load.
     */
    public double floorPrice = 0;
    public final Activity activity;
    public final String adScene;
    public MaxInterstitialAd interstitialAd;
    public final HashMap<String, String> extraParams;
    /**
     * Optional receiver of the report* calls; each use is guarded by a null check.
     */
    public final AbstractAdListener requestTracker;
    public final boolean apsEnabled;
    /**
     * Set by load() and notified of success, failure or timeout; it may stay null, so every call
     * site checks it.
     */
    public BaseAd.BaseAdListener loadListener;
    /**
     * Set when onAdError() starts a show and used for the show duration reported on close.
     */
    public long showStartTime;
    /**
     * Holds at most one pending timeout, because scheduleTimeout() clears earlier callbacks before
     * posting.
     */
    public final Handler timeoutHandler = new Handler();
    public long apsRequestStartTime;
    // 记录广告请求开始时间
    public long requestStartTime;
    /**
     * Placement of the current show, passed to the request tracker and to revenue logging in place
     * of the scene.
     */
    public String placement;

    /**
     * Stores the load settings; adFormat is fixed to "interstitial" and trackers lists the ad unit
     * ids for which a floor price may be applied.
     */
    public MaxInterstitialAdapter2(String adUnitId, Activity activity, String adScene, int layer, HashMap<String, String> extraParams, AbstractAdListener requestTracker, boolean apsEnabled, long loadTimestamp, List<String> trackers, float ratio, double bidPrice, String adSource) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.adScene = adScene;
        this.layer = layer;
        this.extraParams = extraParams;
        this.requestTracker = requestTracker;
        this.apsEnabled = apsEnabled;
        this.loadTimestamp = loadTimestamp;
        this.adFormat = "interstitial";
        this.trackers = trackers;
        this.ratio = ratio;
        this.bidPrice = bidPrice;
        this.adSource = adSource;
    }

    /**
     * Receives the APS bid result; on either outcome it records the APS finish event and then
     * starts the MAX load.
     */
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onFailure(Object error) {
            AdLog.logDebug("Request MaxInterstitialAd Aps onFailure" + error);
            // A null error is reported as the text "Aps Error Is Null" so the event always has a
            // reason.
            AdEventUtil.trackApsLoadFinishEvent(
                    "interstitial",
                    adUnitId,
                    adScene,
                    error != null ? error.toString() : "Aps Error Is Null",
                    elapsedSince(apsRequestStartTime), "Failed",
                    loadTimestamp
            );
            // The MAX ad may have been destroyed by onAdClosed() while APS was pending; then no
            // MAX load is started.
            if (interstitialAd != null) {
                // The APS error is handed to MAX as a local extra parameter before loading, the
                // same way a success response is passed below.
                interstitialAd.setLocalExtraParameter("amazon_ad_error", error);
                loadAd();
            }
        }

        @Override
        public void onSuccess(Object response) {
            AdLog.logDebug("Request MaxInterstitialAd Aps onSuccess");

            AdEventUtil.trackApsLoadFinishEvent(
                    "interstitial",
                    adUnitId,
                    adScene,
                    null,
                    elapsedSince(apsRequestStartTime), "Success",
                    loadTimestamp
            );
            if (interstitialAd != null) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                loadAd();
            }
        }
    };

    /**
     * Routes MAX load, display, click, display-failure and hide callbacks into tracking and into
     * the request tracker.
     */
    public final MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(@NonNull MaxAd ad) {
            AdLog.logDebug("MaxInterstitialAd onAdLoaded, " + adUnitId);
            // 记录加载成功的广告信息
            maxAd = ad;
            creativeIdValue = ad.getCreativeId();
            networkName = ad.getNetworkName();
            // When a floor was set, reported revenue is at least the floor brought back to
            // per-impression scale; e.g. floorPrice 3.0 and MAX revenue 0.001 give max(0.001,
            // 0.003) = 0.003.
            revenue = (floorPrice == 0 ? ad.getRevenue() : Math.max(ad.getRevenue(), floorPrice / 1000));
            // A load result ends the request, so the pending timeout must not fire afterwards.
            timeoutHandler.removeCallbacksAndMessages(null);
            AdLog.logDebug("Request MaxInterstitialAd onAdLoaded");
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            AdLog.logDebug("Request MaxInterstitialAd onAdLoaded, waterfallName == " + waterfallName);

            // 记录扩展字段
            int waterfallRank = (waterfall != null) ? waterfall.getNetworkResponses().size() : -1;
            // Rank is the count of network responses in the waterfall; both rank and latency are
            // -1 when MAX supplies no waterfall.
            long waterfallLatencyMillis = (waterfall != null) ? waterfall.getLatencyMillis() : -1;
            // The tracked revenue here is MAX's raw value, not the floored one; the floor string
            // reads "0.00" when no floor was set.
            AdEventUtil.trackAdAdapterLoadedEvent("interstitial",
                    adUnitId, adScene, elapsedSince(requestStartTime), null, networkName, waterfallName, waterfallRank, waterfallLatencyMillis, creativeIdValue, ad.getRevenue(), loadTimestamp, formatPriceString(floorPrice));
            if (loadListener != null) {
                loadListener.onAdLoaded(MaxInterstitialAdapter2.this);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError e) {
            AdLog.logDebug("MaxInterstitialAd onAdLoadFailed " + e.getMessage() + s);

            // Uses the ad unit id MAX passes in rather than the stored one.
            AdEventUtil.trackAdAdapterLoadFailedEvent("interstitial",
                    s, adScene, e.getMessage(), elapsedSince(requestStartTime), loadTimestamp);
            timeoutHandler.removeCallbacksAndMessages(null);
            if (loadListener != null) {
                loadListener.onAdFailed(MaxInterstitialAdapter2.this, e.getMessage());
            }
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallRank = (waterfall != null) ? waterfall.getNetworkResponses().size() : -1;
            long waterfallLatencyMillis = (waterfall != null) ? waterfall.getLatencyMillis() : -1;
            // The tracking event gets adScene, while the request tracker below gets the show
            // placement in the same position.
            AdEventUtil.trackAdAdapterImpressionEvent(
                    "interstitial",
                    adUnitId,
                    adScene,
                    null,
                    ad.getNetworkName(),
                    waterfallName,
                    waterfallRank,
                    waterfallLatencyMillis,
                    ad.getCreativeId(),
                    ad.getRevenue(),
                    loadTimestamp,
                    showTimestamp
            );
            // Reports from the MAX ad object of this callback rather than the stored maxAd.
            if (requestTracker != null) {
                requestTracker.reportAdImpression(
                        adUnitId,
                        placement,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        waterfallRank,
                        waterfallLatencyMillis,
                        ad.getCreativeId(),
                        ad.getRevenue()
                );
            }
        }

        @Override
        public void onAdClicked(@NonNull MaxAd ad) {
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallRank = (waterfall != null) ? waterfall.getNetworkResponses().size() : -1;

            // 记录点击事件
            AdEventUtil.trackAdAdapterClickEvent(
                    "interstitial",
                    adUnitId,
                    adScene,
                    null,
                    ad.getNetworkName(),
                    waterfallName,
                    waterfallRank,
                    ad.getCreativeId(),
                    ad.getRevenue(),
                    loadTimestamp,
                    showTimestamp
            );
            if (requestTracker != null) {
                requestTracker.reportAdClick(
                        adUnitId,
                        placement,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        waterfallRank,
                        ad.getCreativeId(),
                        ad.getRevenue()
                );
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError e) {
            AdLog.logDebug("onAdDisplayFailed error: " + e.getMessage());
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallRank = (waterfall != null) ? waterfall.getNetworkResponses().size() : -1;
            // The duration is measured from the load request start, not from the show start.
            AdEventUtil.trackAdAdapterShowFailedEvent(
                    "interstitial",
                    adUnitId,
                    adScene,
                    null,
                    ad.getNetworkName(),
                    waterfallName,
                    waterfallRank,
                    ad.getCreativeId(),
                    e.getMessage(),
                    elapsedSince(requestStartTime),
                    loadTimestamp,
                    showTimestamp
            );
            if (requestTracker != null) {
                requestTracker.reportAdShowFailed(
                        ad.getAdUnitId(),
                        e.getMessage(),
                        placement,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        waterfallRank,
                        ad.getCreativeId(),
                        elapsedSince(requestStartTime)
                );
            }
        }

        @Override
        public void onAdHidden(@NonNull MaxAd ad) {
            // Records the close-test event first, with platform "Max" and an empty ad source.
            trackAdClose(ad, "Max", "");

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallRank = (waterfall != null) ? waterfall.getNetworkResponses().size() : -1;
            long waterfallLatencyMillis = (waterfall != null) ? waterfall.getLatencyMillis() : -1;
            AdEventUtil.trackAdAdapterCloseEvent("interstitial",
                    adUnitId,
                    adScene,
                    null,
                    ad.getNetworkName(),
                    waterfallName,
                    waterfallRank,
                    waterfallLatencyMillis,
                    ad.getCreativeId(),
                    ad.getRevenue(),
                    elapsedSince(showStartTime),
                    loadTimestamp,
                    showTimestamp);
            if (requestTracker != null) {
                requestTracker.reportAdClose(
                        adUnitId,
                        placement,
                        null,
                        ad.getNetworkName(),
                        waterfallName,
                        waterfallRank,
                        waterfallLatencyMillis,
                        ad.getCreativeId(),
                        ad.getRevenue(),
                        elapsedSince(showStartTime)
                );
            }
        }
    };

    /**
     * extraParams must not be null; each entry becomes a MAX extra parameter, and an empty map
     * leaves the ad untouched.
     */
    public void applyExtraParameters(MaxInterstitialAd interstitialAd) {
        if (extraParams.isEmpty()) return;

        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            interstitialAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale; e.g. 3.0 becomes
     * "3.00" and 1.236 becomes "1.24".
     */
    public final String formatPriceString(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * Wall-clock milliseconds since the given timestamp; a start field still at 0 yields the full
     * epoch time.
     */
    public long elapsedSince(long timestamp) {
        return System.currentTimeMillis() - timestamp;
    }

    /**
     * Needs a non-null interstitialAd, which load() creates and the APS callbacks check before
     * calling here.
     */
    public final void loadAd() {
        // The floor price and ratio are added to the request event only when a floor was set for
        // this load.
        if (floorPrice == 0) {
            AdEventUtil.trackAdAdapterRequestEvent("interstitial", adUnitId, adScene, layer, loadTimestamp);
        } else {
            AdEventUtil.trackAdAdapterRequestEvent("interstitial", adUnitId, adScene, layer, loadTimestamp, formatPriceString(floorPrice), ratio);
        }
        // The start time is taken before the timeout is scheduled, so load and failure durations
        // include the whole MAX request.
        requestStartTime = System.currentTimeMillis();
        scheduleTimeout();
        // init(activity) runs before each MAX load, including loads reached through the APS
        // callbacks.
        init(activity);
        interstitialAd.loadAd();
    }

    public final void scheduleTimeout() {
        // A configured timeout of zero or less disables the timeout entirely.
        if (OxRemoteConfigHelper.getTimeoutMill() <= 0) return;
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(this::onRequestTimeout, OxRemoteConfigHelper.getTimeoutMill());
    }

    private void onRequestTimeout() {
        AdLog.logDebug("Request MaxInterstitialAd onAdLoadFailed Adapter request timeout");
        if (loadListener != null) {
            // The failure reason carries the layer; e.g. layer 2 gives "2_Floor_Timeout".
            loadListener.onAdFailed(MaxInterstitialAdapter2.this, layer + "_Floor_Timeout");
        }
    }

    @Override
    public void load(BaseAd.BaseAdListener listener) {
        this.loadListener = listener;

        // The MAX ad and its listener, extra parameters, test flag and disabled auto-retries are
        // set up once and reused until onAdClosed() clears it.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(adUnitId);
            interstitialAd.setListener(maxAdListener);
            applyExtraParameters(interstitialAd);
            PubMaticBridge.getInstance().setInterstitialTest(interstitialAd, OxAdSdkManager.getInstance().isDebugEnabled());
            interstitialAd.setExtraParameter("disable_auto_retries", "true");
        }

        // Clearing the floor state on every load keeps a previous load's floor from carrying over
        // when this load sets none.
        floorPrice = 0;
        interstitialAd.setExtraParameter("jC7Fp", null);

        // shouldLoadApsInterstitial is called before apsEnabled is checked, so it runs even when
        // APS is disabled for this adapter.
        if (OxApsAdManager.getInstance().shouldLoadApsInterstitial(activity) && apsEnabled) {
            AdLog.logDebug("Request MaxInterstitialAd Aps " + adUnitId + ", Layers" + layer);
            apsRequestStartTime = System.currentTimeMillis();
            AdEventUtil.trackApsLoadRequestEvent("interstitial", adUnitId, adScene, loadTimestamp);
            OxApsAdManager.getInstance().loadApsInterstitialAd(OxAdSdkManager.getInstance().getContext(), apsCallback);
        } else {
            AdLog.logDebug("Request MaxInterstitialAd " + adUnitId + ", Layers : " + layer + ", FloorRevenue : " + bidPrice + ", JumpHeightPer : " + ratio);
            // A floor applies only when the ratio is non-negative, this ad unit is in trackers and
            // there is a positive bid price; ad caching for the unit is disabled first.
            if (ratio >= 0 && trackers.contains(adUnitId) && bidPrice > 0.00) {
                ApplovinSdkAdapter.getInstance().disableAdCache(adUnitId);
                // Example: bidPrice 0.002 and ratio 0.5 give 0.002 × 1.5 × 1000 = 3.0, sent to MAX
                // as "3.00".
                floorPrice = bidPrice * (1.0f + ratio) * 1000.0f;
                AdLog.logDebug("floorPrice : " + floorPrice);
                interstitialAd.setExtraParameter("jC7Fp", formatPriceString(floorPrice));
            }
            loadAd();
        }
    }

    @Override
    public boolean isValid() {
        // False after onAdClosed(), since that nulls the MAX ad.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void onAdEvent(String key, String value) {
        // Key and value go straight to MAX as an extra parameter; they are dropped when no MAX ad
        // exists.
        if (interstitialAd != null) {
            interstitialAd.setExtraParameter(key, value);
        }
    }

    @Override
    public void onAdShown() {
        // Sends the request tracker a loaded report built from the stored maxAd, with the duration
        // measured from the request start; it does nothing until a load has succeeded.
        if (requestTracker != null && maxAd != null) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallRank = (waterfall != null) ? waterfall.getNetworkResponses().size() : -1;
            long waterfallLatencyMillis = (waterfall != null) ? waterfall.getLatencyMillis() : -1;
            requestTracker.reportAdLoaded(adUnitId, adScene, elapsedSince(requestStartTime), null, maxAd.getNetworkName(), waterfallName, waterfallRank, waterfallLatencyMillis, maxAd.getCreativeId(), maxAd.getRevenue());
        }
    }

    @Override
    public void onAdClosed() {
        // Destroying and nulling the MAX ad makes the next load() create a new instance with fresh
        // setup.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        maxAd = null;
    }

    @Override
    public void onAdError(String placement) {
        // Marks the show start and posts showAd() 100 ms later on a new Handler.
        showStartTime = System.currentTimeMillis();
        new Handler().postDelayed(() -> {
            showAd(placement);
        }, 100);
    }

    private void showAd(String placement) {
        // Placement is stored before showing so the display, click, failure, close and revenue
        // callbacks can read it.
        this.placement = placement;
        if (interstitialAd != null) {
            // The revenue listener is set again before each show and logs through
            // trackImpressionRevenue().
            interstitialAd.setRevenueListener(ad -> trackImpressionRevenue(ad));
            AdLog.logDebug("NetworkName: " + getMaxAd().getNetworkName() +
                    ", adUnitId: " + adUnitId);
            interstitialAd.showAd(placement, activity);
        }
    }

    private void trackImpressionRevenue(@NonNull MaxAd maxAd) {
        // Impression revenue is logged with the current placement and the load and show
        // timestamps.
        AdEventUtil.logMaxImpressionRevenue(maxAd, placement, loadTimestamp, showTimestamp);
    }

    public final void trackAdClose(MaxAd maxAd, String platform, String adSource) {
        // With no MAX ad the close-test event is still sent, with an empty network name and ad
        // unit id.
        if (maxAd != null) {
            AdEventUtil.trackAdCloseEventTest(
                    "interstitial",
                    maxAd.getNetworkName(),
                    platform,
                    maxAd.getAdUnitId(),
                    adSource
            );
        } else {
            AdEventUtil.trackAdCloseEventTest(
                    "interstitial",
                    "",
                    platform,
                    "",
                    adSource
            );
        }
    }
}
