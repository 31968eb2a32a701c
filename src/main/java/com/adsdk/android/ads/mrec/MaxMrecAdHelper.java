/*
 * Runs an MREC ad slot on AppLovin MAX by trying a list of ad unit ids in order, one layer at a
 * time. loadAdInternal resets state and calls loadLayer. loadLayer builds a new 300x250 dp
 * MaxAdView for the current id and either loads it at once or, on the last layer when
 * shouldLoadApsMrec allows, first asks for an APS bid whose callback then calls requestAd.
 * adListener sets the ready flag, reports every lifecycle event to AdEventUtil and the optional
 * internal listener, and moves to the next layer when a load fails. showAd moves the current view
 * into the caller's container and restarts refresh when autoRefreshEnabled is set.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.PubMaticBridge;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Map;

/**
 * Uses mAdUnitIds, layers, placement, mTag, the timestamps and the other fields it does not
 * declare from OxMrecAdHelper.
 */
public class MaxMrecAdHelper extends OxMrecAdHelper {

    private static final String TAG = "MaxMrecAdHelper";

    /**
     * View for the current layer; it is replaced on every layer and is null before the first load
     * and after destroyAd.
     */
    public MaxAdView adView;

    /**
     * The caller's refresh choice, kept apart from the view so each new view built by a later
     * layer obeys it too.
     */
    public boolean autoRefreshEnabled = true;
    /**
     * True only between onAdLoaded and the next load start or load failure; volatile so a write
     * from a callback is visible to isReady on another thread.
     */
    public volatile boolean ready;
    /**
     * Start of the APS request in wall-clock millis, used by apsCallback to report its duration.
     */
    public long apsRequestTime;

    public MaxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void hidAd() {
        if (adView == null) {
            return;
        }
        // Hiding pauses refresh but leaves autoRefreshEnabled unchanged, so the next showAd
        // restarts refresh if it was on.
        adView.setVisibility(View.GONE);
        disableAutoRefresh();
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
        // Clearing the field makes a later showAd report "AdView is null" instead of touching a
        // destroyed view.
        adView = null;
        super.destroyAd();
    }

    @Override
    public void startAutoRefresh() {
        // The flag is set even with no view, so the next shown view still restarts refresh.
        autoRefreshEnabled = true;
        if (adView != null) {
            adView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefreshEnabled = false;
        disableAutoRefresh();
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        if (adView != null) {
            adView.setExtraParameter(key, value);
        }
        // Stored so applyExtraParameters copies the pair onto every view that loadLayer builds
        // later; the current view gets it directly.
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void loadAdInternal(String placement, boolean requestNext) {
        super.loadAdInternal(placement, requestNext);
        // Cleared before the request so isReady never vouches for an ad from an earlier load.
        ready = false;
        this.placement = placement;
        // loadLayer increments before use, so starting at -1 makes the first request use index 0.
        layers = -1;

        AdLog.logDebugWithTag(TAG, "Request MaxMrecAdHelper ，"+ placement + ", mAdUnitIds : " +mAdUnitIds.toString());
        loadLayer();
    }

    @Override
    public void showAd(ViewGroup container) {
        showAd(container, null);
    }

    @Override
    public void showAd(ViewGroup container, String showPlacement) {
        // Restricted shows return here, before any show attempt is reported.
        if (AdRestrictManager.getInstance().isShowRestricted("mrec")) {
            AdLog.logDebugWithTag(TAG, "show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }

        if (adView == null || container == null) {
            clientInvokingShowAd(showPlacement, "AdView is null or AdContainer is null");
            return;
        }

        // The attempt is reported with "Ad Not Ready" when no ad has loaded, yet the view is still
        // attached below.
        clientInvokingShowAd(showPlacement, isReady() ? null : "Ad Not Ready");

        // Past this point the show attempt is already reported, but the view is never attached.
        if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
            AdEventUtil.trackAdMemoryLimitedEvent("mrec", adUnitId, showPlacement, mTag);
            return;
        }

        ViewParent parent;

        if (autoRefreshEnabled) {
            adView.startAutoRefresh();
        }

        adView.setVisibility(View.VISIBLE);
        // A View may have only one parent; addView on a view still attached elsewhere throws
        // IllegalStateException, so it is detached first.
        parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }

        container.removeAllViews();
        container.addView(adView);
        // Called only after the view is in the container.
        super.showAd(container, showPlacement);
    }

    // Requests the next ad unit of the waterfall; the last one may first fetch an APS bid.
    public final void loadLayer() {
        // mAdUnitIds must be non-empty, since get(layers) would otherwise throw. With three ids,
        // calls use layers 0, 1, 2, and isAllFailed becomes true only when layers reaches 2.
        layers++;
        isAllFailed = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebugWithTag(TAG, "Request MaxMrecAdHelper frequency "+ layers + ", id = " +adUnitId);
        // Every layer builds a new MaxAdView and replaces the field, so listeners, extra
        // parameters, size and placement are set again for it.
        // A previous view still in a container may be showing an earlier ad and is kept.
        if (adView != null && adView.getParent() == null) {
            adView.destroy();
        }
        adView = new MaxAdView(adUnitId, MaxAdFormat.MREC);
        applyExtraParameters(adView);
        adView.setListener(adListener);
        adView.setRevenueListener(ad -> logImpressionRevenue(ad));

        // 300x250 dp becomes pixels for the activity's density; at density 2.0 that is 600x500 px.
        int width = AppLovinSdkUtils.dpToPx( mActivity, 300);
        int height = AppLovinSdkUtils.dpToPx( mActivity, 250);

        adView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // An empty or null placement is skipped rather than set on the view.
        if (!TextUtils.isEmpty(placement)) {
            adView.setPlacement(placement);
        }
        PubMaticBridge.getInstance().toggleBannerTest(adView, OxAdSdkManager.getInstance().isDebugEnabled());

        // The APS bid is fetched only for the final id; with three ids only layers == 2 takes this
        // path. The MAX load is then started by apsCallback, not here.
        if (OxApsAdManager.getInstance().shouldLoadApsMrec(mActivity) && !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1) {
            apsRequestTime = System.currentTimeMillis();
            AdEventUtil.trackApsLoadRequestEvent("mrec", adUnitId, placement, mTag);
            OxApsAdManager.getInstance().loadApsMrecAd(OxAdSdkManager.getInstance().getContext(), apsCallback);
        } else {
            requestAd();
        }
    }

    public final void requestAd() {
        // Each layer's view is new, so a stopped refresh is applied to it again before it loads.
        if (!autoRefreshEnabled) {
            disableAutoRefresh();
        }
        setSegment();
        // The request is tracked before loadAd starts the load.
        trackAdAdapterRequest("mrec");
        adView.loadAd();
    }

    private void logImpressionRevenue(final MaxAd ad) {
        // Revenue is tied to mShowPlacement, the placement given at show time, not the load
        // placement.
        AdEventUtil.logMaxImpressionRevenue(ad, mShowPlacement, mTag, mTag);
    }

    public final void disableAutoRefresh() {
        if (adView != null) {
            // The parameter is set on the view before stopAutoRefresh is called.
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        }
    }

    /**
     * Both outcomes log the APS duration, attach the response or error to the view as a local
     * extra parameter and go on to requestAd. The MAX load therefore runs whether the bid succeeds
     * or fails, unless the view was destroyed meanwhile.
     */
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onSuccess(Object response) {
            AdEventUtil.trackApsLoadFinishEvent("mrec",
                    adUnitId, placement, null, getDuration(apsRequestTime), "Success", mTag);
            if (adView != null) {
                adView.setLocalExtraParameter("amazon_ad_response", response);
                requestAd();
            }
        }

        @Override
        public void onFailure(Object error) {
            AdEventUtil.trackApsLoadFinishEvent("mrec",
                    adUnitId, placement, null, getDuration(apsRequestTime), "Failed", mTag);
            if (adView != null) {
                adView.setLocalExtraParameter("amazon_ad_error", error);
                requestAd();
            }
        }
    };

    public void applyExtraParameters(MaxAdView adView) {
        // With no stored pairs the new view gets no extra parameters.
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            adView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Only one listener instance exists; every layer's view shares it, so adUnitId and placement
     * are read from the fields when each callback runs.
     */
    public final MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            ready = true;
            String waterfallName = null;
            // -1 and null mean the ad carried no waterfall info.
            int networkResponseCount = -1;
            long latencyMillis = -1;

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            if (waterfall != null) {
                waterfallName = waterfall.getName();
            }
            AdLog.logDebugWithTag(TAG, "Request onAdLoaded, waterfallName == " + waterfallName);
            if (waterfall != null) {
                networkResponseCount = waterfall.getNetworkResponses().size();
            }
            if (waterfall != null) {
                latencyMillis = waterfall.getLatencyMillis();
            }
            AdEventUtil.trackAdAdapterLoadedEvent("mrec",
                    adUnitId, placement, getDuration(mRequestTimestamp), null, ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue(), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdLoaded(adUnitId, placement,
                        getDuration(mRequestTimestamp),
                        ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            // The ad unit id parameter hides the field, so tracking and reporting here use the id
            // that MAX passed in.
            ready = false;

            AdEventUtil.trackAdAdapterLoadFailedEvent("mrec",
                    adUnitId, placement, error.getMessage(), getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdRequest(adUnitId, error.getCode() + "",
                        error.getMessage(), placement, getDuration(mRequestTimestamp));
            }

            // With three ids, a failure on layer 1 loads layer 2; a failure on layer 2 ends the
            // chain with ready still false.
            if (layers < mAdUnitIds.size() - 1) {
                loadLayer();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            String waterfallName = null;
            int networkResponseCount = -1;

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            if (waterfall != null) {
                waterfallName = waterfall.getName();
            }

            if (waterfall != null) {
                networkResponseCount = waterfall.getNetworkResponses().size();
            }
            // Tracking uses the load placement, while the internal listener below gets
            // mShowPlacement.
            AdEventUtil.trackAdAdapterShowFailedEvent("mrec",
                    adUnitId, placement, ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponseCount, ad.getCreativeId(), error.getMessage(), getDuration(mRequestTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdShowFailed(adUnitId, error.getMessage(), mShowPlacement,
                        ad.getSize().toString(),
                        ad.getNetworkName(), waterfallName, networkResponseCount, ad.getCreativeId(),
                        getDuration(mRequestTimestamp));
            }
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            String waterfallName = null;
            int networkResponseCount = -1;
            long latencyMillis = -1;

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            if (waterfall != null) {
                waterfallName = waterfall.getName();
            }
            if (waterfall != null) {
                networkResponseCount = waterfall.getNetworkResponses().size();
            }
            if (waterfall != null) {
                latencyMillis = waterfall.getLatencyMillis();
            }
            AdEventUtil.trackAdAdapterImpressionEvent("mrec",
                    adUnitId, placement, null, ad.getNetworkName(), waterfallName,
                    networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue(), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdImpression(adUnitId, mShowPlacement,
                        ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            String waterfallName = null;

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            if (waterfall != null) {
                waterfallName = waterfall.getName();
            }
            int networkResponseCount = -1;
            if (waterfall != null) {
                networkResponseCount = waterfall.getNetworkResponses().size();
            }
            AdEventUtil.trackAdAdapterClickEvent("mrec",
                    adUnitId, placement, ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponseCount, ad.getCreativeId(), ad.getRevenue(), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, mShowPlacement,
                        ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponseCount, ad.getCreativeId(), ad.getRevenue());
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            if (mInternalAdListener != null) {
                mInternalAdListener.onShown();
            }
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (mInternalAdListener != null) {
                mInternalAdListener.onDismissed();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            String waterfallName = null;
            int networkResponseCount = -1;
            long latencyMillis = -1;

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            if (waterfall != null) {
                waterfallName = waterfall.getName();
            }
            if (waterfall != null) {
                networkResponseCount = waterfall.getNetworkResponses().size();
            }
            if (waterfall != null) {
                latencyMillis = waterfall.getLatencyMillis();
            }

            AdEventUtil.trackAdAdapterCloseEvent(
                    "mrec",
                    adUnitId, placement, ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue(),
                    getDuration(mShowingTimestamp),
                    mTag,
                    mTag
            );

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClose(adUnitId, mShowPlacement,
                        ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue(),
                        getDuration(mShowingTimestamp));
            }
        }
    };
}
