/*
 * Base for mrec ad helpers: a factory picks MaxMrecAdHelper or AdMobMrecAdHelper from the
 * mediation platform setting, and this class layers load and show restriction checks, status
 * strings and analytics on BaseAdHelper. The @CallSuper methods record request and showing events.
 * Results reported to mInternalAdListener update the status, network, creative and error fields
 * and are forwarded to the client's MrecAdListener. Every analytics event carries mTag, the
 * timestamp of the latest load, so events of one request can be linked. The report callbacks track
 * and notify the client only while a listener is set, apart from the memory-limit check on load.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdShowListener;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;

public abstract class OxMrecAdHelper extends BaseAdHelper implements IBannerAd {
    private static final String TAG = "OxMrecAd";

    private MrecAdListener mAdListener;


    public OxMrecAdHelper(Activity activity, String placement) {
        super(activity, placement);
    }

    /**
     * Platform value 0 selects MaxMrecAdHelper; any other value selects AdMobMrecAdHelper.
     */
    public static OxMrecAdHelper createAd(Activity activity, String placement) {
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        if (mediationPlatform == 0) {
            return new MaxMrecAdHelper(activity, placement);
        } else {
            return new AdMobMrecAdHelper(activity, placement);
        }
    }

    public void setAdListener(MrecAdListener listener) {
        mAdListener = listener;
    }

    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String showPlacement, @Nullable String description) {
        // Only the exact description "Ad Not Ready" gets the limitation text appended. The show
        // event is tracked, with the time since the last show failure, before the base class
        // handles the call.
        if ("Ad Not Ready".equals(description)) {
            description = appendLimitation(description);
        }
        AdEventUtil.trackAdShowEvent("mrec", getPlacementName(), showPlacement, description, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(showPlacement, description);
    }

    @Override
    public void loadAd(String adSource) {
        // A restricted load never reaches the base loadAd; instead the client gets onAdLoadFailed
        // with "Ad Load Restrict", if a listener is set.
        if (AdRestrictManager.getInstance().isLoadRestricted("mrec")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        super.loadAd(adSource);
    }

    public void loadAd() {
        loadAd(null);
    }

    @Override
    @CallSuper
    public void loadAdInternal(String adSource, boolean viaAppLoad) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        mAdStatus = "Ad is loading";
        // The two stamps are separate clock reads: mRequestTimestamp feeds load durations, while
        // mTag identifies this request in every later event until the next load.
        mRequestTimestamp = System.currentTimeMillis();
        mTag = System.currentTimeMillis();
        AdEventUtil.trackAdRequestEvent("mrec", getPlacementName(), adSource, mTag);
    }

    @Override
    @CallSuper
    public void showAd(ViewGroup adContainer, String showPlacement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        this.mShowPlacement = showPlacement;
        // The showing event reports the network name and creative id captured when the ad loaded.
        AdEventUtil.trackAdShowingEvent("mrec", getPlacementName(), showPlacement, mNetworkName, mCreativeId, mTag, adUnitId);
    }

    @Override
    @CallSuper
    public void destroyAd() {
        // Base cleanup runs first and the client listener is then dropped, so callbacks arriving
        // afterwards skip the client notification and the tracking tied to it.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    /**
     * Does nothing without a listener, so in that case a restricted load is neither tracked nor
     * reported.
     */
    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("mrec", getPlacementName(), placement, "Ad Load Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(mAdUnitIds.toString(), "Ad Load Restrict");
        }
    }

    /**
     * The show event is tracked whether or not a listener is set. With a listener, a load-failed
     * event with the same reason is also tracked, and the client gets onAdDisplayFailed with
     * adUnitId.
     */
    public void callShowRestrict() {
        AdEventUtil.trackAdShowEvent("mrec", getPlacementName(), placement, "Ad Show Restrict", getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("mrec", getPlacementName(), placement, "Ad Show Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    /**
     * Passes a null app loader name, which is tracked in the show placement slot of the event.
     */
    public void onClientShowingLimitation(@NonNull String description) {
        onClientShowingLimitation(null, description);
    }

    public void onClientShowingLimitation(@Nullable String appLoaderName, @NonNull String description) {
        // The limitation is appended only when no ad is ready, so a ready ad records the
        // description unchanged.
        if (!isReady()) {
            description = appendLimitation(description);
        }
        AdEventUtil.trackAdShowEvent("mrec", getPlacementName(), appLoaderName, description, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }

    protected AdShowListener mInternalAdListener = new AdShowListener() {

        @Override
        public void reportAdLoaded(String adUnitId, String label, long duration, String network, String priority, String format, int revenue, long precise, String names, double arrays) {
            AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            // The network name comes from the priority argument and the creative id from names,
            // and showAd later reports both. mErrorCode is cleared so that show events after a
            // successful load carry no earlier error.
            mNetworkName = priority;
            mCreativeId = names;
            mAdStatus = "Ad load success";
            mErrorCode = "";
            if (mAdListener != null) {
                AdEventUtil.trackAdLoadedEvent("mrec", getPlacementName(), label, duration, network, priority, format, revenue, precise, names, arrays, mTag);
                mAdListener.onAdLoaded();
            }
            // Runs even without a client listener: once the mrec memory limit is reached, the
            // newly loaded ad is hidden and that is tracked.
            if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
                hidAd();
                AdEventUtil.trackAdMemoryLimitedEvent("mrec", getPlacementName(), label, mTag);
            }
        }

        @Override
        public void reportAdRequest(String adUnitId, String errorCode, String errorMsg, String provider, long duration) {
            AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorMsg);
            mAdStatus = "Ad load failed";
            // The error code is kept for later show events until the next successful load clears
            // it.
            mErrorCode = errorCode;
            if (mAdListener != null) {
                AdEventUtil.trackAdLoadFailedEvent("mrec", getPlacementName(), provider, errorMsg, duration, mTag);
                // The client receives the whole ad unit id list as text, not the single adUnitId
                // of this failure.
                mAdListener.onAdLoadFailed(mAdUnitIds.toString(), errorMsg);
            }
        }

        @Override
        public void reportAdImpression(String adUnitId, String format, String placement, String tag, String network, int revenue, long precise, String names, double arrays) {
            AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                AdEventUtil.trackAdImpressionEvent("mrec", getPlacementName(), format, placement, tag, network, revenue, precise, names, arrays, mTag);
                mAdListener.onAdDisplayed();
            }
        }

        @Override
        public void reportAdShowFailed(String adUnitId, String errorMsg, String adNetwork, String adType, String format, String priority, int revenue, String names, long precise) {
            if (mAdListener != null) {
                AdEventUtil.trackAdShowFailedEvent("mrec", getPlacementName(), adNetwork, adType, format, priority, revenue, names, errorMsg, precise, mTag);
                mAdListener.onAdDisplayFailed(mAdUnitIds.toString(), errorMsg);
            }
        }

        @Override
        public void reportAdClick(String adUnitId, String mediation, String network, String digit, String name, int priority, String format, double arrays) {
            AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                AdEventUtil.trackAdClickEvent("mrec", getPlacementName(), mediation, network, digit, name, priority, format, arrays, mTag);
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void reportAdClose(String adUnitId, String adFormat, String mediationChain, String adSource, String sourceType, int adValue, long revenue, String mediationAdUnitName,
                                     double mediationAdUnitWaterfallName, long timestampSec) {
            if (mAdListener != null) {
                AdEventUtil.trackAdCloseEvent("mrec", getPlacementName(), adFormat, mediationChain, adSource, sourceType, adValue, revenue, mediationAdUnitName, mediationAdUnitWaterfallName, timestampSec, mTag);
                mAdListener.onAdClosed();
            }
        }

        // Dismissal is passed on as onAdCollapsed and showing as onAdExpanded; neither is tracked.
        @Override
        public void onDismissed() {
            if (null != mAdListener) mAdListener.onAdCollapsed();
        }

        @Override
        public void onShown() {
            if (null != mAdListener) mAdListener.onAdExpanded();
        }

        @Override
        public void onAdOpened() {
            if (null != mAdListener) mAdListener.onAdOpened();
        }

    };
}
