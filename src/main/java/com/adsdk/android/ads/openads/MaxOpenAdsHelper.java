/*
 * Loads and shows an AppLovin MAX app-open ad by trying a list of ad unit ids in order, and
 * reports loads, shows, clicks and closes to analytics and to an internal listener. loadAdInternal
 * resets the layer index, and loadNextAdUnit builds a fresh MaxAppOpenAd for each id. The shared
 * adListener moves to the next id when a load fails. Once the last id has failed and reloading is
 * on, it schedules a backoff reload of that last unit instead. showAd checks restriction,
 * readiness and memory before posting the real show, and appOpenAd, loadedAd, layers, isAllFailed
 * and mRetryAttempt are shared between these paths and the listener.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.ThreadHandlers;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxOpenAdsHelper extends OxOpenAdsHelper {
    /**
     * The live MAX instance: it is replaced for each ad unit id and set to null by destroyAd.
     */
    public MaxAppOpenAd appOpenAd;
    /**
     * Set by onAdLoaded and cleared on each new load and on destroy; reportShowFailed reads
     * network and waterfall details from it.
     */
    public MaxAd loadedAd;
    /**
     * Reads the placement field when it runs rather than when it is created, so a backoff reload
     * uses the latest placement. Keeping a single instance lets destroyAd remove it by identity.
     */
    private final Runnable reloadRunnable = () -> reloadAd(placement);

    public MaxOpenAdsHelper(Activity activity, String preloadId) {
        super(activity, preloadId);
    }

    @Override
    public void destroyAd() {
        if (appOpenAd != null) {
            appOpenAd.destroy();
        }
        appOpenAd = null;
        // Removes this helper's pending backoff reload from the shared main handler,
        // so a destroyed helper does not reload. The delayed show uses its own Handler and is not
        // cleared here.
        ThreadHandlers.getInstance().getMainHandler().removeCallbacks(reloadRunnable);
        loadedAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // True only when an instance exists and MAX reports it holds a loaded ad.
        return appOpenAd != null && appOpenAd.isReady();
    }

    @Override
    public void loadAdInternal(String placement, boolean reload) {
        super.loadAdInternal(placement, reload);

        // Cleared so that a show failure during the new load reports no network details from an
        // older ad.
        loadedAd = null;
        this.placement = placement;

        // Starts at -1 because loadNextAdUnit increments before indexing, so the first request
        // uses mAdUnitIds.get(0).
        layers = -1;
        AdLog.logDebugWithTag("MaxOpenAdsHelper", "Request MaxOpenAdsHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        loadNextAdUnit();
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        if(appOpenAd != null) {
            appOpenAd.setExtraParameter(key, value);
        }

        // Kept in the map so applyExtraParameters copies it onto every later instance, since each
        // ad unit id gets a new MaxAppOpenAd.
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // The restriction is checked first; that path calls callShowRestrict and reports no show
        // failure.
        if(AdRestrictManager.getInstance().isShowRestricted("opneAds")) {
            AdLog.logDebugWithTag("MaxOpenAdsHelper","show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }

        if (!isReady()) {
            reportShowFailed(placement,"Ad Not Ready");
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }

        // Unlike the not-ready path, this path reports the failure but does not call
        // clientInvokingShowAd.
        if(OxRemoteConfigHelper.isMemoryLimitReached("opneAds")) {
            AdEventUtil.trackAdMemoryLimitedEvent("opneAds", adUnitId, placement, mTag);
            reportShowFailed(placement, "Memory limit reached");
            return;
        }

        clientInvokingShowAd(placement, null);
        super.showAd(placement);

        // The actual show is posted with a short delay
        new Handler().postDelayed(() -> {
            showAppOpenAd(placement);

        }, 100);

    }

    private void showAppOpenAd(String placement) {

        // destroyAd can null appOpenAd during the 100 ms delay; in that case the show is skipped
        // without any report.
        if(appOpenAd != null) {
            appOpenAd.showAd(placement);
        }

    }


    /**
     * Reloads the instance for the current layer rather than restarting from the first id. After
     * destroyAd, the null check skips both the load and the super call.
     */
    public final void reloadAd(String placement) {
        if (appOpenAd != null) {
            appOpenAd.loadAd();
            super.loadAdInternal(placement, true);
        }
    }



    public final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            loadedAd = maxAd;

            // Resets the backoff, so a later failure round starts again from attempt 1 (2 seconds
            // when mMaxRetryAttempt is at least 1).
            mRetryAttempt = 0;

            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            AdLog.logDebugWithTag("MaxOpenAdsHelper", "Request onAdLoaded, waterfallName == " + waterfallName);
            // A value of -1 marks a missing waterfall, both here and for the latency below.
            int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long attemptTime = waterfall != null ? waterfall.getLatencyMillis() : -1;

            AdEventUtil.trackAdAdapterLoadedEvent("opneAds", adUnitId, placement, getDuration(mRequestTimestamp), null,
                    maxAd.getNetworkName(), waterfallName, size, attemptTime, maxAd.getCreativeId(), maxAd.getRevenue(), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdLoaded(
                        adUnitId, placement, getDuration(mRequestTimestamp),
                    null, maxAd.getNetworkName(), waterfallName, size, attemptTime, maxAd.getCreativeId(), maxAd.getRevenue()
                );
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {

            AdEventUtil.trackAdAdapterLoadFailedEvent("opneAds", adUnitId, placement,
                    maxError.getMessage(), getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdRequest(adUnitId, maxError.getCode() + "", maxError.getMessage(), placement
                        , getDuration(mRequestTimestamp));
            }


            // isAllFailed is true only when the failed request was for the last id. With three
            // ids, failures at layers 0 and 1 advance, and a failure at layer 2 falls through to
            // the reload branch.
            if (!isAllFailed) {
                // Moves on to the next id in mAdUnitIds.
                loadNextAdUnit();
            } else if (mReload) {
               mIsReloadingInLoadFailed = true;
                // Incremented before the delay is computed, so successive rounds wait 2, 4 and 8
                // seconds. The exponent stops at mMaxRetryAttempt, so with a cap of 3 every later
                // wait stays 8 seconds.
                mRetryAttempt++;

                // Exponential backoff before retrying the load
                ThreadHandlers.getInstance().getMainHandler().postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt))));

            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            // Tracking here uses the load placement, while the internal listener receives
            // mShowPlacement.
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;

            AdEventUtil.trackAdAdapterShowFailedEvent("opneAds", adUnitId, placement, null,
                    maxAd.getNetworkName(), waterfallName, size, maxAd.getCreativeId(),
                    maxError.getMessage(), getDuration(mRequestTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdShowFailed(maxAd.getAdUnitId(), maxError.getMessage(), mShowPlacement,
                    null, maxAd.getNetworkName(), waterfallName, size, maxAd.getCreativeId(), getDuration(mRequestTimestamp));
            }
            // This reload runs at once, with no backoff, and leaves mRetryAttempt unchanged.
            if(mReload){
                mIsReloadingInDisplayFailed = true;
                reloadAd(placement);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long attemptTime = waterfall != null ? waterfall.getLatencyMillis() : -1;

            // The helper's adUnitId field is reported here, not maxAd.getAdUnitId() as in
            // onAdDisplayFailed.
            AdEventUtil.trackAdAdapterImpressionEvent("opneAds", adUnitId, placement, null,
                    maxAd.getNetworkName(), waterfallName, size, attemptTime, maxAd.getCreativeId(), maxAd.getRevenue(), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdImpression(adUnitId,
                    mShowPlacement, null, maxAd.getNetworkName(), waterfallName, size, attemptTime, maxAd.getCreativeId(), maxAd.getRevenue());
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long attemptTime = waterfall != null ? waterfall.getLatencyMillis() : -1;

            // The close duration is measured from mShowingTimestamp, not from the request time.
            AdEventUtil.trackAdAdapterCloseEvent("opneAds", adUnitId, placement, null,
                    maxAd.getNetworkName(), waterfallName, size, attemptTime, maxAd.getCreativeId(), maxAd.getRevenue(),
                    getDuration(mShowingTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClose(adUnitId,
                    mShowPlacement, null, maxAd.getNetworkName(), waterfallName, size, attemptTime, maxAd.getCreativeId(), maxAd.getRevenue(),
                        getDuration(mShowingTimestamp));
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null ? waterfall.getName() : null;
            int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;

            AdEventUtil.trackAdAdapterClickEvent("opneAds", adUnitId, placement, null,
                    maxAd.getNetworkName(), waterfallName, size, maxAd.getCreativeId(), maxAd.getRevenue(), mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, mShowPlacement, null,
                    maxAd.getNetworkName(), waterfallName, size, maxAd.getCreativeId(), maxAd.getRevenue());
            }
        }

    };


    public final void loadNextAdUnit() {
        // For example, with ids [a, b], the first call sets layers to 0 and uses a, and the next
        // call uses b.
        layers = layers + 1;
        adUnitId = mAdUnitIds.get(layers);

        AdLog.logDebugWithTag("MaxOpenAdsHelper", "Request MaxOpenAdsHelper frequency "
                + layers + ", id = " + adUnitId);

        // The previous instance is destroyed before it is replaced, so only one instance stays
        // live.
        if (appOpenAd != null) {
            appOpenAd.destroy();
        }
        appOpenAd = new MaxAppOpenAd(adUnitId);
        // Stored parameters are applied first. The disable_auto_retries value set below comes
        // later, so it wins over any stored value with that key.
        applyExtraParameters(appOpenAd);
        // The same adListener serves every instance, so callbacks read the helper's current fields
        // such as adUnitId and placement.
        appOpenAd.setListener(adListener);

        //Max track revenue using listener
        appOpenAd.setRevenueListener(this::trackImpressionRevenue);

        //Max add for avoiding internal reload
        appOpenAd.setExtraParameter("disable_auto_retries","true");

        // Marks whether this request uses the last id. For three ids, it is true only when layers
        // is 2.
        if (!mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1) {
            isAllFailed = true;
        } else {
            isAllFailed = false;
        }
        trackAdAdapterRequest("opneAds");
        setSegment();
        appOpenAd.loadAd();
    }


    private void trackImpressionRevenue(MaxAd maxAd) {
        // Revenue is attributed to mShowPlacement, the placement of the show rather than of the
        // load.
        AdEventUtil.logMaxImpressionRevenue(maxAd, mShowPlacement, mTag, mTag);
    }

    public final void reportShowFailed(String placement, String reason) {
        if (mInternalAdListener != null) {
            // With no loaded ad, the network, waterfall and creative fields are null and the
            // response count is -1.
            if (loadedAd == null) {
                mInternalAdListener.reportAdShowFailed(adUnitId,
                    reason, placement, null, null, null
                    , -1, null, getDuration(mRequestTimestamp));
            } else {
                MaxAdWaterfallInfo waterfall = loadedAd.getWaterfall();
                String waterfallName = waterfall != null ? waterfall.getName() : null;
                int size = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                mInternalAdListener.reportAdShowFailed(adUnitId,
                    reason, placement, null, loadedAd.getNetworkName(), waterfallName, size, loadedAd.getCreativeId(), getDuration(mRequestTimestamp));
            }
        }
    }

    public void applyExtraParameters(MaxAppOpenAd rewardedAd) {
        // Called for each new instance in loadNextAdUnit; an empty map leaves the instance
        // unchanged.
        if(mMaxExtraParameterMap.isEmpty()){
            return;
        }

        for (Map.Entry<String,String> entry : mMaxExtraParameterMap.entrySet()){
            rewardedAd.setExtraParameter(entry.getKey(),entry.getValue());
        }
    }
}
