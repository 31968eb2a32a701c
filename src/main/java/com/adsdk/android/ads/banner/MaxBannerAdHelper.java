/*
 * Loads and shows AppLovin MAX banners, trying a list of ad unit ids one after another as "layers"
 * and falling back to a native ad shown in the same container while no banner is loaded.
 * loadAdInternal resets the layer index and starts both the first banner layer and the native
 * fallback. Each layer builds a fresh MaxAdView; on the last layer an APS bid is requested first
 * and its callback then starts the MAX request. The MAX listener advances to the next layer on
 * failure, and moves the container between the native ad and the banner as loads complete.
 * adShowing, nativeShown, adContainer and showPlacement are shared state that the show path and
 * the callbacks both read.
 */
package com.adsdk.android.ads.banner;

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
import com.adsdk.android.ads.nativead.AdmobNativeAdHelper;
import com.adsdk.android.ads.nativead.MaxNativeAdHelper;
import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.adsdk.android.ads.util.ApsAdCallback;
import com.adsdk.android.ads.util.OxApsAdManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.prilaren.core.R;

import java.util.Map;

public class MaxBannerAdHelper extends OxBannerAdHelper {

    /**
     * Container and placement from the last showAd call; load callbacks reuse them to show the
     * banner or native ad later without a new call from the client.
     */
    public ViewGroup adContainer;
    public String showPlacement;
    /**
     * When false, each new view gets its refresh stopped before loading, and showAd does not start
     * refreshing.
     */
    public boolean autoRefresh = true;
    public MaxAdView maxAdView;

    /**
     * Native fallback state: nativeShown is true while the native ad, not the banner, sits in
     * adContainer, so the next banner load swaps it back.
     */
    public String nativeBannerId;
    public OxNativeAdHelper nativeAdHelper;
    public boolean nativeShown = false;
    /**
     * Set true only by a MAX load callback and reset by loadAdInternal or a failed load; isReady
     * reads it directly.
     */
    public volatile boolean loaded;

    /**
     * True from a banner showAd until hidAd; the native-fallback path in showAd returns before
     * setting it.
     */
    public boolean adShowing = false;

    /**
     * Start time of the APS request, used for the duration in the APS finish events.
     */
    public long apsRequestTimestamp;

    /**
     * If the native ad finishes loading while a banner show is pending and no banner is loaded, it
     * is put in the container at once.
     */
    public final NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (adShowing && !isReady()) {
                showNativeAdView();
            }
        }
    };
    /**
     * Both results are attached to the current view as local extras and then the MAX load starts,
     * so on the APS layer the banner request waits for the bid outcome. The null check covers a
     * view destroyed before the callback arrives.
     */
    public final ApsAdCallback apsCallback = new ApsAdCallback() {
        @Override
        public void onFailure(Object adError) {
            String adUnitId = MaxBannerAdHelper.this.adUnitId;
            String placement = MaxBannerAdHelper.this.placement;
            AdEventUtil.trackApsLoadFinishEvent("banner", adUnitId, placement, null, getDuration(apsRequestTimestamp), "Failed", mTag);
            if (maxAdView != null) {
                maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                loadMaxAd();
            }
        }

        @Override
        public void onSuccess(Object dtbAdResponse) {
            String adUnitId = MaxBannerAdHelper.this.adUnitId;
            String placement = MaxBannerAdHelper.this.placement;
            AdEventUtil.trackApsLoadFinishEvent("banner", adUnitId, placement, null, getDuration(apsRequestTimestamp), "Success", mTag);
            if (maxAdView != null) {
                maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                loadMaxAd();
            }
        }
    };
    /**
     * Reacts to MAX events for whichever layer's view is current; every view gets this same
     * listener instance.
     */
    public final MaxAdViewAdListener maxAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            loaded = true;
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            AdLog.logDebugWithTag("MaxBannerAdHelper", "Request onAdLoaded, waterfallName == " + waterfallName);
            // Without waterfall info, count and latency are reported as -1.
            int waterfallCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;

            AdEventUtil.trackAdAdapterLoadedEvent("banner", adUnitId, placement,
                    getDuration(mRequestTimestamp), maxAd.getSize().toString(),
                    maxAd.getNetworkName(),
                    waterfallName, waterfallCount, latencyMillis,
                    maxAd.getCreativeId(), maxAd.getRevenue(), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), maxAd.getSize().toString(), maxAd.getNetworkName(),
                        waterfallName, waterfallCount, latencyMillis,
                        maxAd.getCreativeId(), maxAd.getRevenue());
            }
            // The native ad was standing in: the banner replaces it in the container, the native
            // helper is destroyed, and a new native ad is loaded as the next fallback.
            if (nativeShown) {
                nativeShown = false;
                showAd(adContainer, showPlacement);
                if (nativeAdHelper != null) {
                    nativeAdHelper.destroyAd();
                    nativeAdHelper = null;
                }
                loadNativeBanner();
            } else if (adShowing && adContainer != null && maxAdView.getParent() == null) {
                // A show was pending on an earlier layer's view: this layer's banner takes its place.
                showAd(adContainer, showPlacement);
            }

        }

        @Override
        public void onAdLoadFailed(String p0, MaxError maxError) {
            // p0 is the failed ad unit id and is what the events report.
            loaded = false;
            AdEventUtil.trackAdAdapterLoadFailedEvent("banner", p0, placement, maxError.getMessage(),
                    getDuration(mRequestTimestamp), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdRequest(p0, maxError.getCode() + "", maxError.getMessage(), placement, getDuration(mRequestTimestamp));
            }
            // With 3 ids, failures at layers 0 and 1 start layers 1 and 2; a failure at layer 2
            // starts nothing more.
            if (layers < mAdUnitIds.size() - 1) {
                loadAdUnitLayer();
            }
            // A show is pending but the banner is not loaded, so the native ad takes its place once
            // it is ready. This runs even when another layer was just started.
            if (adShowing && nativeAdHelper != null && nativeAdHelper.isReady()) {
                showNativeAdView();
            }

        }

        // The analytics event uses the load placement, while the internal listener gets the show
        // placement.
        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            AdEventUtil.trackAdAdapterImpressionEvent("banner", adUnitId, placement, maxAd.getSize().toString(),
                    maxAd.getNetworkName(),
                    waterfallName, waterfallCount, latencyMillis,
                    maxAd.getCreativeId(), maxAd.getRevenue(), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdImpression(adUnitId, showPlacement, maxAd.getSize().toString(), maxAd.getNetworkName(),
                        waterfallName, waterfallCount, latencyMillis,
                        maxAd.getCreativeId(), maxAd.getRevenue());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            // Display failures go only to analytics, with the time since the show started.
            AdEventUtil.trackAdAdapterShowFailedEvent("banner", adUnitId, placement,
                    maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallName,
                    waterfallCount,
                    maxAd.getCreativeId(), maxError.getMessage(),
                    getDuration(mShowingTimestamp), mTag, mTag);

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall != null ? waterfall.getLatencyMillis() : -1;
            AdEventUtil.trackAdAdapterCloseEvent("banner", adUnitId, placement, maxAd.getSize().toString(),
                    maxAd.getNetworkName(),
                    waterfallName, waterfallCount, latencyMillis,
                    maxAd.getCreativeId(), maxAd.getRevenue(), getDuration(mShowingTimestamp), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClose(adUnitId, showPlacement, maxAd.getSize().toString(), maxAd.getNetworkName(),
                        waterfallName, waterfallCount, latencyMillis,
                        maxAd.getCreativeId(), maxAd.getRevenue(), getDuration(mShowingTimestamp));
            }

        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int waterfallCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            AdEventUtil.trackAdAdapterClickEvent("banner", adUnitId, placement, maxAd.getSize().toString(),
                    maxAd.getNetworkName(), waterfallName, waterfallCount,
                    maxAd.getCreativeId(), maxAd.getRevenue(), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, showPlacement, maxAd.getSize().toString(), maxAd.getNetworkName(),
                        waterfallName, waterfallCount,
                        maxAd.getCreativeId(), maxAd.getRevenue());
            }

        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {
            if (mInternalAdListener != null) {
                mInternalAdListener.onLoaded();
            }
        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {
            if (mInternalAdListener != null) {
                mInternalAdListener.onFailed();
            }
        }
    };

    public MaxBannerAdHelper(Activity activity, String placement) {
        super(activity, placement);
    }

    @Override
    public void destroyAd() {
        // The view is destroyed before super.destroyAd runs.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = null;
        if (nativeAdHelper != null) {
            nativeAdHelper.destroyAd();
        }
        super.destroyAd();
    }

    @Override
    public void hidAd() {
        if (maxAdView == null) {
            return;
        }
        // The view is only hidden, not removed or destroyed, so a later showAd can attach it
        // again.
        maxAdView.setVisibility(View.GONE);
        adShowing = false;
        pauseAutoRefresh();
        if (nativeAdHelper != null) {
            nativeAdHelper.hidAd();
        }
    }

    @Override
    public boolean isReady() {
        // Reports only the banner state; a loaded native fallback does not count.
        return loaded;
    }

    @Override
    public void loadAdInternal(String placement, boolean shouldAutoRefresh) {
        // layers starts at -1 because loadAdUnitLayer increments it before use, so the first
        // request uses index 0.
        super.loadAdInternal(placement, shouldAutoRefresh);
        this.loaded = false;
        this.placement = placement;
        this.layers = -1;
        AdLog.logDebugWithTag("MaxBannerAdHelper", "Request MaxBannerAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadAdUnitLayer();
        // The native fallback loads alongside the first banner layer, not after it fails.
        loadNativeBanner();
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        if (maxAdView != null) {
            maxAdView.setExtraParameter(key, value);
        }
        // Stored as well, so views created for later layers get the same parameters through
        // applyExtraParameters.
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd(ViewGroup container) {
        showAd(container, null);
    }

    @Override
    public void showAd(ViewGroup container, String placement) {
        // A restricted show reports through callShowRestrict and leaves the container untouched.
        if (AdRestrictManager.getInstance().isShowRestricted("banner")) {
            AdLog.logDebugWithTag("MaxBannerAdHelper", "show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (maxAdView == null || container == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }
        this.adContainer = container;
        this.showPlacement = placement;
        // The show attempt is reported even when the banner is not loaded; the view is still
        // attached below so it appears once its load completes.
        String errorMessage = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(placement, errorMessage);

        // 内存治理策略
        if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
            AdEventUtil.trackAdMemoryLimitedEvent("banner", adUnitId, placement, mTag);
            return;
        }

        if (autoRefresh) {
            maxAdView.startAutoRefresh();
        }
        // Without a loaded banner, a ready native ad is shown instead and adShowing stays
        // unchanged.
        if (!isReady() && nativeAdHelper != null && nativeAdHelper.isReady()) {
            showNativeAdView();
            return;
        }
        adShowing = true;
        maxAdView.setVisibility(View.VISIBLE);
        // The view is detached from any previous parent first, since a view can only be added to
        // one container.
        ViewParent parent = maxAdView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(maxAdView);
        }
        // Clearing the container also removes a native ad shown there earlier.
        container.removeAllViews();
        container.addView(maxAdView);
        super.showAd(container, placement);
    }

    @Override
    public void startAutoRefresh() {
        // Only flag and view change; a view created for a later layer has its refresh handled in
        // loadMaxAd.
        autoRefresh = true;
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefresh = false;
        pauseAutoRefresh();
    }

    /**
     * Expects maxAdView to be set; each call is recorded as an adapter request before the load
     * starts.
     */
    public final void loadMaxAd() {
        if (!autoRefresh) {
            pauseAutoRefresh();
        }
        trackAdAdapterRequest("banner");
        maxAdView.loadAd();
    }


    public final void loadAdUnitLayer() {
        layers++;
        // Expects at least one ad unit id. isAllFailed is true on the last layer only: with 3 ids
        // it becomes true when layers reaches 2.
        isAllFailed = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebugWithTag("MaxBannerAdHelper", "Request MaxBannerAdHelper frequency " + layers + " ,id = " + adUnitId);
        // setSegment runs after adUnitId is updated, before the new view is created.
        setSegment();
        // A previous view still in a container may be showing an earlier ad and is kept.
        if (maxAdView != null && maxAdView.getParent() == null) {
            maxAdView.destroy();
        }
        // Each layer gets a new view because the ad unit id is fixed when the view is built.
        maxAdView = new MaxAdView(adUnitId);
        applyExtraParameters(maxAdView);
        maxAdView.setListener(maxAdListener);
        maxAdView.setRevenueListener(ad -> logImpressionRevenue(ad));
        // The adaptive banner height in dp is converted to pixels for the layout height; the width
        // matches the parent.
        int widthDp = MaxAdFormat.BANNER.getAdaptiveSize(mActivity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(mActivity, widthDp);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx);
        maxAdView.setLayoutParams(layoutParams);
        // mAdaptive is sent as a string extra parameter on every new view.
        maxAdView.setExtraParameter("adaptive_banner", String.valueOf(mAdaptive));
        if (!TextUtils.isEmpty(placement)) {
            maxAdView.setPlacement(placement);
        }
        // Test mode on the PubMatic side follows the SDK debug flag.
        PubMaticBridge.getInstance().setBannerTest(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());

        // APS bids are only requested for the last ad unit layer
        if (OxApsAdManager.getInstance().shouldLoadApsBanner(OxAdSdkManager.getInstance().getContext()) && !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1) {
            apsRequestTimestamp = System.currentTimeMillis();
            AdEventUtil.trackApsLoadRequestEvent("banner", adUnitId, placement, mTag);
            OxApsAdManager.getInstance().loadApsBannerAd(OxAdSdkManager.getInstance().getContext(), apsCallback);
        } else {
            loadMaxAd();
        }
    }


    /**
     * Replays stored parameters onto a newly built view; called once per layer before its listener
     * is set.
     */
    public void applyExtraParameters(MaxAdView maxAdView) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            maxAdView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    public final void loadNativeBanner() {
        // A ready native ad is kept, so repeated loads do not replace it.
        if (nativeAdHelper != null && nativeAdHelper.isReady()) {
            return;
        }
        // The native id comes from remote config; an empty value turns the fallback off for this
        // load.
        nativeBannerId = OxRemoteConfigHelper.getNative2BannerId();
        AdLog.logDebugWithTag("MaxBannerAdHelper", "Request Native2BannerId : " + nativeBannerId);
        if (TextUtils.isEmpty(nativeBannerId)) {
            return;
        }
        // Ids containing "ca-app-pub" use the AdMob helper, all others the MAX native helper.
        if (nativeBannerId.contains("ca-app-pub")) {
            nativeAdHelper = new AdmobNativeAdHelper(mActivity, nativeBannerId);
        } else {
            nativeAdHelper = new MaxNativeAdHelper(mActivity, nativeBannerId);
        }
        // Both helpers render into the same native banner layout with icon, headline, body and
        // action views.
        nativeAdHelper.setViewBinder(new ViewBinder.Builder()
                .setLayoutId(R.layout.layout_native_banner_ad)
                .setIconId(R.id.ad_icon)
                .setTitleId(R.id.ad_headline)
                .setBodyId(R.id.ad_body)
                .setActionId(R.id.ad_action)
                .build());
        nativeAdHelper.setAdListener(nativeAdListener);
        nativeAdHelper.loadAd();

    }

    /**
     * Shows the native ad in the remembered container and sets nativeShown so the next banner load
     * swaps back.
     */
    public final void showNativeAdView() {
        if(adContainer != null && nativeAdHelper != null)
        {
            nativeShown=true;
            nativeAdHelper.showAd(adContainer, showPlacement);
            if (mInternalAdListener != null) {
                // The impression is reported under the banner ad unit id with empty network, size
                // and revenue values.
                mInternalAdListener.reportAdImpression(adUnitId, showPlacement, null, null,
                        null, 0, 0L, null, 0.0);
            }
            return;
        }
        // Without a container or helper, a native show failure is tracked under nativeBannerId
        // instead.
        AdEventUtil.trackAdShowFailedEvent("native", nativeBannerId, placement, "", "", "", -1, "",
                "Ad container is null", getDuration(mShowingTimestamp), mTag);

    }


    /**
     * Used both for temporary pauses from hidAd and for the permanent stop; neither changes
     * autoRefresh here.
     */
    public final void pauseAutoRefresh() {
        if (maxAdView != null) {
            // The extra parameter is set on every call, just before refresh is stopped.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    /**
     * Revenue is logged with the show placement, not the load placement.
     */
    private void logImpressionRevenue(MaxAd ad) {
        AdEventUtil.logMaxImpressionRevenue(ad, showPlacement, mTag, mTag);
    }
}
