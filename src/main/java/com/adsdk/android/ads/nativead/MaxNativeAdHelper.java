/*
 * Loads and shows AppLovin MAX native ads, trying the configured ad unit ids one after another
 * until one loads or the last one fails. loadAdInternal resets the position in the id list, and
 * loadNativeAd builds a fresh loader for the next id, applying the stored extra parameters,
 * listeners, placement and an optional view built by createAdView. nativeAdListener keeps the
 * loaded ad and view, tracks events through AdEventUtil and forwards them to mInternalAdListener;
 * on failure it requests the next id. showAd puts the loaded view into the caller's container, and
 * hidAd and destroyAd hide it or release it.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdLog;
import com.adsdk.android.ads.events.AdEventUtil;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.Map;

public class MaxNativeAdHelper extends OxNativeAdHelper {
    /**
     * Loader for the ad unit id currently being tried; loadNativeAd replaces it for each id, and
     * destroyAd sets it to null.
     */
    public MaxNativeAdLoader adLoader;
    /**
     * Most recent successfully loaded ad; its presence alone makes isReady true, so it stays ready
     * after being shown until destroyAd.
     */
    public MaxAd loadedAd;
    /**
     * View of the loaded ad that showAd attaches; set only in onNativeAdLoaded.
     */
    public View adView;

    public MaxNativeAdHelper(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void destroyAd() {
        // Destroying needs both the loader and the ad; any exception is logged and swallowed so
        // the fields below are still cleared.
        if (adLoader != null && loadedAd != null) {
            try {
                adLoader.destroy(loadedAd);
            } catch (Exception exception) {
                AdLog.logDebugWithTag("MaxNativeAdHelper", "MaxNativeAdHelper destroyAd" + exception.getMessage());
            }
        }
        adLoader = null;
        loadedAd = null;
        adView = null;
        super.destroyAd();
    }

    @Override
    public void hidAd() {
        // Only hides the view; the ad is kept, and a later showAd makes the same attached view
        // visible again.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isReady() {
        return loadedAd != null;
    }

    @Override
    public void loadAdInternal(String placement, boolean reload) {
        super.loadAdInternal(placement, reload);
        this.placement = placement;
        // Starts at -1 because loadNativeAd increments before indexing, so the first request uses
        // index 0.
        layers = -1;
        AdLog.logDebugWithTag("MaxNativeAdHelper", "Request MaxNativeAdHelper ，" + placement  + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadNativeAd();
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Applies to the live loader at once and is also stored, so loaders created later for
        // other ids get it through applyExtraParameters.
        if (adLoader != null){
            adLoader.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    // Moves on to the next ad unit id in the list and requests an ad from it.
    public final void loadNativeAd() {
        layers++;
        // Marks the last id in the list: with 3 ids, layers 0 and 1 give false and layers 2 gives
        // true, so a failure on the third id ends the chain.
        isAllFailed = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        // The id list must be non-empty here, or get throws.
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebugWithTag("MaxNativeAdHelper", "Request MaxNativeAdHelper frequency " + layers + ", id = " + adUnitId);
        adLoader = new MaxNativeAdLoader(adUnitId);
        applyExtraParameters(adLoader);
        adLoader.setNativeAdListener(nativeAdListener);
        adLoader.setRevenueListener(ad -> trackImpressionRevenue(ad));
        // Placement is passed on only when it is non-empty.
        if (!TextUtils.isEmpty(placement)) {
            adLoader.setPlacement(placement);
        }
        setSegment();
        trackAdAdapterRequest("native");
        // Without a view binder the loader is asked to load without a pre-built view; otherwise a
        // new view is built from the binder for this request.
        if (mViewBinder == null) {
            adLoader.loadAd();
        } else {
            // This local variable shadows the field; the field is set only when the load callback
            // delivers a view.
            MaxNativeAdView adView = createAdView();
            adLoader.loadAd(adView);
        }
    }

    public final MaxNativeAdView createAdView() {
        // Maps each resource id in mViewBinder to the matching asset slot of the MAX layout.
        MaxNativeAdViewBinder.Builder builder = new MaxNativeAdViewBinder.Builder(mViewBinder.getLayoutId())
                .setTitleTextViewId(mViewBinder.getTitleId())
                .setBodyTextViewId(mViewBinder.getBodyId())
                .setIconImageViewId(mViewBinder.getIconId())
                .setMediaContentViewGroupId(mViewBinder.getMediaId())
                .setCallToActionButtonId(mViewBinder.getActionId())
                .setAdvertiserTextViewId(mViewBinder.getAdvertiserId())
                .setOptionsContentViewGroupId(mViewBinder.getOptionViewId());
        MaxNativeAdViewBinder binder = builder.build();
        return new MaxNativeAdView(binder, mActivity);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        // Restriction is checked before readiness, so a restricted show is reported through
        // callShowRestrict even if no ad is loaded.
        if (AdRestrictManager.getInstance().isShowRestricted("native")) {
            AdLog.logDebugWithTag("MaxNativeAdHelper", "show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (adView == null) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        if (adContainer == null) {
            clientInvokingShowAd(placement, "Ad Container Not Found");
            return;
        }
        // A null limitation records that the show proceeds.
        clientInvokingShowAd(placement, null);
        // A view that already has a parent is only made visible again in that parent, and
        // super.showAd is not called a second time.
        if (adView.getParent() != null) {
            if (adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears the container first so the ad view is its only child.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setVisibility(View.VISIBLE);
            super.showAd(adContainer, placement);
        }
    }

    private void trackImpressionRevenue(MaxAd ad) {
        AdEventUtil.logMaxImpressionRevenue(ad, mShowPlacement, mTag, mTag);
    }

    public final MaxNativeAdListener nativeAdListener = new MaxNativeAdListener() {
        @Override
        public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
            // A previously loaded ad is destroyed before being replaced, so this helper holds one
            // ad at a time.
            super.onNativeAdLoaded(maxNativeAdView, maxAd);
            if (adLoader != null && loadedAd != null) {
                adLoader.destroy(loadedAd);
            }
            // Full width, height wrapping the ad content.
            maxNativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadedAd = maxAd;
            adView = maxNativeAdView;
            MaxAdWaterfallInfo waterfallInfo = loadedAd.getWaterfall();
            String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
            AdLog.logDebugWithTag("MaxNativeAdHelper", "Request onAdLoaded, waterfallName == " + waterfallName);
            // -1 stands for no waterfall information in both the count and the latency.
            int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
            long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
            AdEventUtil.trackAdAdapterLoadedEvent("native", adUnitId, placement, getDuration(mRequestTimestamp), null, maxAd.getNetworkName(), waterfallName, responseSize, latencyMillis, maxAd.getCreativeId(), maxAd.getRevenue(), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, maxAd.getNetworkName(), waterfallName, responseSize, latencyMillis,  maxAd.getCreativeId(), maxAd.getRevenue());
            }
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
            // Reports the failure, then calls loadNativeAd for the next unit id unless this was the
            // last one.
            super.onNativeAdLoadFailed(adUnitId, maxError);
            AdEventUtil.trackAdAdapterLoadFailedEvent("native", adUnitId, placement, maxError.getMessage(), getDuration(mRequestTimestamp), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdRequest(adUnitId, maxError.getCode() + "", maxError.getMessage(), placement, getDuration(mRequestTimestamp));
            }
            // Moves to the next id unless isAllFailed marked this request as the last one.
            if (!isAllFailed) {
                loadNativeAd();
            }
        }

        @Override
        public void onNativeAdClicked(MaxAd maxAd) {
            super.onNativeAdClicked(maxAd);
            MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
            String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
            // Same -1 convention as on load; the click event has no latency.
            int responseSize = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

            AdEventUtil.trackAdAdapterClickEvent("native", adUnitId, placement, null, maxAd.getNetworkName(), waterfallName, responseSize, maxAd.getCreativeId(), maxAd.getRevenue(), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, placement, null, maxAd.getNetworkName(), waterfallName, responseSize, maxAd.getCreativeId(), maxAd.getRevenue());
            }
        }
    };

    public void applyExtraParameters(MaxNativeAdLoader loader) {
        // Nothing to copy when no extra parameters were stored.
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            loader.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
