package com.adsdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one MaxRewardedAd for a single ad unit. A load can be preceded by an optional APS request,
 * and can carry a price floor raised above the bid price. Must be constructed on a thread with a
 * Looper, because timeoutHandler is created here.
 */
public class MaxRewardedAd2 extends AbstractInterstitialAdapter {
    public final Activity activity;
    public final String placement;
    public final HashMap extraParams;
    public final RewardedAdListener2 listener;
    public final boolean apsEnabled;
    public volatile MaxRewardedAd rewardedAd;
    public long requestTimestamp;
    public long showRequestTimestamp;
    public long apsRequestTimestamp;
    public long displayUptime = 0L;
    public volatile boolean rewardGranted = false;
    public String showPlacement;
    public BaseAd.BaseAdListener baseAdListener;
    public double floorRevenue = 0;
    public final Handler timeoutHandler = new Handler();

    /**
     * Both APS outcomes attach the result to the ad and then start the MAX load. If destroy() ran
     * meanwhile, rewardedAd is null and no load starts.
     */
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onFailure(Object error) {
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd Aps onSuccess");
            AdEventUtil.trackApsLoadFinishEvent("rewarded", adUnitId, placement, null, elapsedSince(apsRequestTimestamp), "Failed", loadTimestamp);
            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
                requestAd();
            }
        }

        @Override
        public void onSuccess(Object response) {
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd Aps onSuccess");
            AdEventUtil.trackApsLoadFinishEvent("rewarded", adUnitId, placement, null, elapsedSince(apsRequestTimestamp), "Success", loadTimestamp);
            if (rewardedAd != null) {
                rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                requestAd();
            }
        }
    };

    public final MaxRewardedAdListener maxListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            rewardGranted = true;
            MaxAdWaterfallInfo info = ad.getWaterfall();
            String waterfallName = info != null ? info.getName() : null;
            int waterfallSize = info != null ? info.getNetworkResponses().size() : -1;
            AdEventUtil.trackAdAdapterGottenCredit("rewarded", adUnitId, placement, null, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue(), loadTimestamp, showTimestamp);
            if (listener != null) {
                AdReward rewardData = new AdReward();
                rewardData.setLabel(reward.getLabel());
                rewardData.setAmount(reward.getAmount());
                listener.onRewardGranted(rewardData, adUnitId, showPlacement, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Uses the uptime clock so the 15-second check in onAdHidden is not moved by
            // wall-clock changes.
            displayUptime = SystemClock.uptimeMillis();
            MaxAdWaterfallInfo info = ad.getWaterfall();
            String waterfallName = info != null ? info.getName() : null;
            int waterfallSize = info != null ? info.getNetworkResponses().size() : -1;
            long latencyMillis = info != null ? info.getLatencyMillis() : -1L;
            AdEventUtil.trackAdAdapterImpressionEvent("rewarded", adUnitId, placement, null, ad.getNetworkName(), waterfallName, waterfallSize, latencyMillis, ad.getCreativeId(), ad.getRevenue(), loadTimestamp, showTimestamp);
            if (listener != null) {
                listener.reportAdImpression(adUnitId, showPlacement, null, ad.getNetworkName(), waterfallName, waterfallSize, latencyMillis, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            logClose(maxAd, "Max", "");
            MaxAdWaterfallInfo info = ad.getWaterfall();
            String waterfallName = info != null ? info.getName() : null;
            int waterfallSize = info != null ? info.getNetworkResponses().size() : -1;
            long latencyMillis = info != null ? info.getLatencyMillis() : -1L;
            AdEventUtil.trackAdAdapterCloseEvent("rewarded", adUnitId, placement, null, ad.getNetworkName(), waterfallName, waterfallSize, latencyMillis,
                    ad.getCreativeId(), ad.getRevenue(), elapsedSince(showRequestTimestamp), loadTimestamp, showTimestamp);

            if (listener != null) {
                // No reward callback came: grant a fallback reward, for Google networks only after 15 seconds on screen
                if (!rewardGranted) {
                    String networkName = ad.getNetworkName();
                    if (!isGoogleNetwork(networkName)) {
                        listener.onRewardGranted(new AdReward(), adUnitId, showPlacement, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue());
                    } else if (SystemClock.uptimeMillis() - displayUptime >= TimeUnit.SECONDS.toMillis(15)) {
                        listener.onRewardGranted(new AdReward(), adUnitId, showPlacement, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue());
                    }
                }
                listener.reportAdClose(adUnitId, showPlacement, null, ad.getNetworkName(), waterfallName, waterfallSize, latencyMillis, ad.getCreativeId(), ad.getRevenue(), elapsedSince(showRequestTimestamp));
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            MaxAdWaterfallInfo info = ad.getWaterfall();
            String waterfallName = info != null ? info.getName() : null;
            int waterfallSize = info != null ? info.getNetworkResponses().size() : -1;
            AdEventUtil.trackAdAdapterClickEvent("rewarded", adUnitId, placement, null, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue(), loadTimestamp, showTimestamp);
            if (listener != null) {
                listener.reportAdClick(adUnitId, showPlacement, null, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoaded, " + adUnitId);
            maxAd = ad;
            creativeIdValue = ad.getCreativeId();
            networkName = ad.getNetworkName();
            // floorRevenue is kept per thousand, so it is divided back to per-impression before
            // comparing. For example, a floor of 12.0 gives 0.012, so a reported 0.008 becomes
            // 0.012.
            revenue = floorRevenue == 0.0 ? ad.getRevenue() : Math.max(ad.getRevenue(), floorRevenue / 1000.0);
            // Cancels the pending timeout so onLoadTimeout cannot report a failure after this
            // success.
            timeoutHandler.removeCallbacksAndMessages(null);
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoaded");
            MaxAdWaterfallInfo info = ad.getWaterfall();
            String waterfallName = info != null ? info.getName() : null;
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request onAdLoaded, waterfallName == " + waterfallName);
            int waterfallSize = info != null ? info.getNetworkResponses().size() : -1;
            long latencyMillis = info != null ? info.getLatencyMillis() : -1L;
            AdEventUtil.trackAdAdapterLoadedEvent("rewarded", adUnitId, placement, elapsedSince(requestTimestamp), null, networkName, waterfallName, waterfallSize, latencyMillis,
                    ad.getCreativeId(), ad.getRevenue(), loadTimestamp, formatPrice(floorRevenue));
            if (baseAdListener != null) {
                baseAdListener.onAdLoaded(MaxRewardedAd2.this);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoadFailed " + error.getMessage());
            // Cancels the timeout so the failure is reported only once, from here.
            timeoutHandler.removeCallbacksAndMessages(null);
            AdEventUtil.trackAdAdapterLoadFailedEvent("rewarded", adUnitId, placement, error.getMessage(), elapsedSince(requestTimestamp), loadTimestamp);
            if (baseAdListener != null) {
                baseAdListener.onAdFailed(MaxRewardedAd2.this, error.getMessage());
            }
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoadFailed");
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            MaxAdWaterfallInfo info = ad.getWaterfall();
            String waterfallName = info != null ? info.getName() : null;
            int waterfallSize = info != null ? info.getNetworkResponses().size() : -1;
            AdEventUtil.trackAdAdapterShowFailedEvent("rewarded", adUnitId, placement, null, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), error.getMessage(),
                    elapsedSince(requestTimestamp), loadTimestamp, showTimestamp);
            if (listener != null) {
                listener.reportAdShowFailed(ad.getAdUnitId(), error.getMessage(), showPlacement, null, ad.getNetworkName(), waterfallName, waterfallSize, ad.getCreativeId(), elapsedSince(requestTimestamp));
            }
        }
    };

    /**
     * The floorRevenue argument is the base bid, stored as bidPrice. The floorRevenue field is
     * computed in load().
     */
    public MaxRewardedAd2(String adUnitId, Activity activity, String placement, int layers,
                          HashMap extraParams, RewardedAdListener2 listener, boolean apsEnabled, long loadTimestamp,
                          List trackers, float jumpHeightPer, double floorRevenue, String adSource) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.placement = placement;
        this.layers = layers;
        this.extraParams = extraParams;
        this.listener = listener;
        this.apsEnabled = apsEnabled;
        this.loadTimestamp = loadTimestamp;
        this.adType = "rewarded";
        this.trackers = trackers;
        this.ratio = jumpHeightPer;
        this.bidPrice = floorRevenue;
        this.adSource = adSource;
    }

    private void logRevenue(MaxAd ad) {
        AdEventUtil.logMaxImpressionRevenue(ad, showPlacement, loadTimestamp, showTimestamp);
    }

    private void showAd(String placement) {
        showPlacement = placement;
        if (rewardedAd != null) {
            // The revenue listener is attached at each show, so impression revenue is logged with
            // the showPlacement set just above.
            rewardedAd.setRevenueListener(ad -> logRevenue(ad));
            AdLog.logDebug("NetworkName: " + getMaxAd().getNetworkName() + ", adUnitId: " + adUnitId);
            rewardedAd.showAd(placement, activity);
        }
    }

    private void onLoadTimeout() {
        AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd onAdLoadFailed Adapter request timeout");
        if (baseAdListener != null) {
            // The reason carries the layer. For example, layers 2 gives "2_Floor_Timeout".
            baseAdListener.onAdFailed(this, layers + "_Floor_Timeout");
        }
    }

    public final void logClose(MaxAd ad, String adPlatform, String adType) {
        if (ad != null) {
            AdEventUtil.trackAdCloseEventTest("rewarded", ad.getNetworkName(), adPlatform, ad.getAdUnitId(), adType);
        } else {
            AdEventUtil.trackAdCloseEventTest("rewarded", "", adPlatform, "", adType);
        }
    }

    /**
     * extraParams must be non-null, with String keys and values; any other type throws
     * ClassCastException here.
     */
    public void applyExtras(MaxRewardedAd ad) {
        if (extraParams.isEmpty()) {
            return;
        }
        for (Object obj : extraParams.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            ad.setExtraParameter((String) entry.getKey(), (String) entry.getValue());
        }
    }

    /**
     * Does nothing until load() has created the ad.
     */
    public void setExtra(String key, String value) {
        if (rewardedAd != null) {
            rewardedAd.setExtraParameter(key, value);
        }
    }

    /**
     * Case-insensitive substring match. Null or empty names count as not Google.
     */
    public final boolean isGoogleNetwork(String networkName) {
        if (TextUtils.isEmpty(networkName)) {
            return false;
        }
        return networkName.toLowerCase().contains("google") || networkName.toLowerCase().contains("admob");
    }

    /**
     * Locale.US keeps a dot as the decimal separator on every device. For example, 12.0 becomes
     * "12.00" and 0.005 rounds to two places.
     */
    public final String formatPrice(double priceInCUSD) {
        return String.format(Locale.US, "%.2f", priceInCUSD);
    }

    /**
     * Wall-clock difference. If startTime was never set (0), the result is the whole epoch time.
     */
    public long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Clears rewardGranted so a reward from an earlier show cannot block the fallback reward. The
     * show runs 100 ms later on this thread's Looper.
     */
    public void scheduleShow(String placement) {
        showRequestTimestamp = System.currentTimeMillis();
        rewardGranted = false;
        new Handler().postDelayed(() -> showAd(placement), 100L);
    }

    /**
     * The MAX ad is created and configured once and reused on later loads.
     */
    @Override
    public void load(BaseAd.BaseAdListener listener) {
        baseAdListener = listener;
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId);
            rewardedAd.setListener(maxListener);
            applyExtras(rewardedAd);
            PubMaticBridge.getInstance().setRewardedTest(rewardedAd, OxAdSdkManager.getInstance().isDebugEnabled());
            rewardedAd.setExtraParameter("disable_auto_retries", "true");
        }
        // Resets the floor on every load so an earlier floor never applies to the APS path or to
        // an unfloored request.
        floorRevenue = 0;
        rewardedAd.setExtraParameter("jC7Fp", null);
        // In the APS path, requestAd() runs from apsCallback and no floor is set.
        if (OxApsAdManager.getInstance().shouldLoadApsRewarded(activity) && apsEnabled) {
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd Aps " + adUnitId + ", Layers" + layers);
            AdEventUtil.trackApsLoadRequestEvent("rewarded", adUnitId, placement, loadTimestamp);
            apsRequestTimestamp = System.currentTimeMillis();
            OxApsAdManager.getInstance().loadApsRewardAd(OxAdSdkManager.getInstance().getContext(), apsCallback);
        } else {
            AdLog.logDebugWithTag("OxMaxRewardedAd", "Request MaxRewardedAd " + adUnitId + ", Layers : " + layers + ", FloorRevenue : " + bidPrice + ", JumpHeightPer : " + ratio);
            // A floor applies only when ratio is not negative, the unit is listed in trackers, and
            // bidPrice is positive. For example, bidPrice 0.01 and ratio 0.2 give 0.01 × 1.2 ×
            // 1000 = 12.0.
            if (ratio >= 0 && trackers.contains(adUnitId) && bidPrice > 0) {
                ApplovinSdkAdapter.getInstance().disableAdCache(adUnitId);
                floorRevenue = bidPrice * (1 + ratio) * 1000;
                AdLog.logDebug("floorPrice : " + floorRevenue);
                rewardedAd.setExtraParameter("jC7Fp", formatPrice(floorRevenue));
            }
            requestAd();
        }
    }

    /**
     * Does nothing before a successful load or after destroy().
     */
    public void reportLoaded() {
        if (listener != null && maxAd != null) {
            MaxAdWaterfallInfo info = maxAd.getWaterfall();
            String waterfallName = info != null ? info.getName() : null;
            int waterfallSize = info != null ? info.getNetworkResponses().size() : -1;
            long latencyMillis = info != null ? info.getLatencyMillis() : -1L;
            listener.reportAdLoaded(adUnitId, placement, elapsedSince(requestTimestamp), null, maxAd.getNetworkName(), waterfallName, waterfallSize, latencyMillis, maxAd.getCreativeId(), maxAd.getRevenue());
        }
    }

    /**
     * Clearing rewardedAd makes later APS callbacks, pending shows and setExtra calls skip their
     * work. Clearing timeoutHandler stops a late timeout failure.
     */
    public void destroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        maxAd = null;
    }

    @Override
    public boolean isValid() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * Requires rewardedAd to be non-null. Both callers create it or check it first. The timeout
     * starts before loadAd() so it covers the whole load.
     */
    public final void requestAd() {
        if (floorRevenue == 0) {
            AdEventUtil.trackAdAdapterRequestEvent("rewarded", adUnitId, placement, layers, loadTimestamp);
        } else {
            AdEventUtil.trackAdAdapterRequestEvent("rewarded", adUnitId, placement, layers, loadTimestamp, formatPrice(floorRevenue), ratio);
        }
        requestTimestamp = System.currentTimeMillis();
        startTimeout();
        init(activity);
        rewardedAd.loadAd();
    }

    public final void startTimeout() {
        // A non-positive remote timeout turns the timeout off. Earlier callbacks are removed so
        // only one timeout is ever pending.
        if (OxRemoteConfigHelper.getTimeoutMill() <= 0) {
            return;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(() -> onLoadTimeout(), OxRemoteConfigHelper.getTimeoutMill());
    }
}
