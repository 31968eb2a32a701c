/*
 * Holds the banner logic shared by each ad network. createAd picks the Max or AdMob helper, loadAd
 * and callShowRestrict apply AdRestrictManager limits, and mInternalAdListener turns network
 * reports into tracking events and BannerAdListener callbacks. Subclasses must call
 * super.loadAdInternal before requesting, so mTag and mRequestTimestamp are set for the events
 * that follow, and super.showAd after attaching the view. The report handlers always update the
 * status fields, but in most of them event tracking and listener calls happen only while a
 * BannerAdListener is set; destroyAd clears that listener.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdLoadListener;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;

public abstract class OxBannerAdHelper extends BaseAdHelper implements IBannerAd {

    /**
     * Read by subclasses when sizing the banner; adaptive by default.
     */
    protected boolean mAdaptive = true;
    private BannerAdListener mAdListener;
    private static final String TAG = "OxBannerAd";

    public OxBannerAdHelper(Activity activity, String adUnitIdKey) {
        super(activity, adUnitIdKey);
    }

    public static OxBannerAdHelper createAd(Activity activity, String adUnitIdKey) {
        // A platform value of 0 selects Max; any other value selects AdMob.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new MaxBannerAdHelper(activity, adUnitIdKey);
        }

        return new AdmobBannerAdHelper(activity, adUnitIdKey);
    }

    public void setAdListener(BannerAdListener adListener) {
        this.mAdListener = adListener;
    }

    public void setAdaptive(boolean mAdaptive) {
        this.mAdaptive = mAdaptive;
    }

    /**
     * Subclasses call this with network results; it stores the status fields that the show and
     * failure events use later.
     */
    protected AdLoadListener mInternalAdListener = new AdLoadListener() {

        @Override
        public void reportAdLoaded(String adUnitId, String placement, long loadDuration, String adRequestId,
                                   String adapterName, String mediationRevenue, int resultCode,
                                   long loadedDuration, String creativeId, double utility) {
            AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            mNetworkName = adapterName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            mErrorCode = "";
            // Reset on each result, so later durations from getDuration(mRequestTimestamp), such
            // as the one in callLoadRestrict, are measured from the last load result.
            mRequestTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                AdEventUtil.trackAdLoadedEvent("banner", getPlacementName(), placement, loadDuration, adRequestId, adapterName, mediationRevenue, resultCode, loadedDuration, creativeId, utility, mTag);
                mAdListener.onAdLoaded();
            }
            // Runs with or without a listener, so a banner that loads past the memory limit is
            // hidden at once.
            if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
                hidAd();
                AdEventUtil.trackAdMemoryLimitedEvent("banner", getPlacementName(), placement, mTag);
            }
        }

        @Override
        public void reportAdRequest(String adUnitId, String errorCode, String errorInfo, String placement, long loadDuration) {
            AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
            mAdStatus = "Ad load failed";
            mErrorCode = errorCode;
            mRequestTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                AdEventUtil.trackAdLoadFailedEvent("banner", getPlacementName(), placement, errorInfo, loadDuration, mTag);
                mAdListener.onAdLoadFailed(getPlacementName(), errorInfo);
            }
        }

        @Override
        public void onFailed() {
            if (mAdListener != null) {
                // An onFailed report is delivered to the app as onAdCollapsed.
                mAdListener.onAdCollapsed();
            }
        }

        @Override
        public void onAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void reportAdImpression(String adUnitId, String placement, String mediationRevenue, String adapterName, String impressionId, int resultCode, long loadedDuration, String creativeId, double utility) {
            AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                AdEventUtil.trackAdImpressionEvent("banner", getPlacementName(), placement, mediationRevenue, adapterName, impressionId, resultCode, loadedDuration, creativeId, utility, mTag);
                mAdListener.onAdDisplayed();
            }
        }

        @Override
        public void reportAdClick(String adUnitId, String placement, String mediationRevenue, String adapterName, String impressionId, int resultCode, String creativeId, double utility) {
            AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                AdEventUtil.trackAdClickEvent("banner", getPlacementName(), placement, mediationRevenue, adapterName, impressionId, resultCode, creativeId, utility, mTag);
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void reportAdClose(String adUnitId, String placement, String mediationRevenue, String adapterName, String impressionId, int resultCode, long loadedDuration, String creativeId, double utility, long impressionDuration) {
            if (mAdListener != null) {
                AdEventUtil.trackAdCloseEvent("banner", getPlacementName(), placement, mediationRevenue, adapterName, impressionId, resultCode, loadedDuration, creativeId, utility, impressionDuration, mTag);
                mAdListener.onAdClosed();
            }
        }

        @Override
        public void reportAdShowFailed(String adUnitId, String adRequestId, String placement, String callbackType, String callbackInfo, String extraInfo, int resultCode, String loadedPlacement, long impressionDuration) {
            // No-op for banner ads
        }

        @Override
        public void onLoaded() {
            if (mAdListener != null) {
                // An onLoaded report is delivered to the app as onAdExpanded, not as onAdLoaded.
                mAdListener.onAdExpanded();
            }
        }
    };


    @Override
    @CallSuper
    public void loadAdInternal(String placement, boolean isLottery) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        // A new millisecond value on each load; it is passed with every event of that load to link
        // them together.
        mTag = System.currentTimeMillis();
        // The request event records the whole list of ad unit ids, not just the first.
        AdEventUtil.trackAdRequestEvent("banner", mAdUnitIds.toString(), placement, mTag);
    }

    @Override
    @CallSuper
    public void showAd(ViewGroup adContainer, String placement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        // Stored for the impression, click and revenue reports that come after the show.
        mShowPlacement = placement;
        String placementName = getPlacementName();
        AdEventUtil.trackAdShowingEvent("banner", placementName, placement, mNetworkName, mCreativeId, mTag, adUnitId);
    }

    public void loadAd() {
        // The cast selects the String overload.
        loadAd((String) null);
    }

    /**
     * 广告加载前调用
     */
    @Override
    public void loadAd(String placement) {
        //判断是否限制load
        if (AdRestrictManager.getInstance().isLoadRestricted("banner")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        // Only loads that are not restricted reach BaseAdHelper.loadAd.
        super.loadAd(placement);
    }

    /**
     * 限制load调用广告回调
     */
    public void callLoadRestrict() {
        // With no listener set, a restricted load is neither tracked nor reported.
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("banner", getPlacementName(), placement, "Ad Load Restrict", getDuration(mRequestTimestamp),
                    mTag);
            mAdListener.onAdLoadFailed(getPlacementName(), "Ad Load Restrict");
        }
    }


    public void onClientShowingLimitation(@NonNull String errorCode) {
        onClientShowingLimitation(null, errorCode);

    }


    /**
     * Client invoking show method causing failed
     *
     * @param placement current placement
     */
    public void onClientShowingLimitation(@Nullable String placement, @NonNull String errorCode) {
        // The error code goes through appendLimitation only when the ad is not ready.
        if (!isReady()) {
            errorCode = appendLimitation(errorCode);
        }
        AdEventUtil.trackAdShowEvent("banner", getPlacementName(), placement, errorCode, getDuration(mLastShowFailedTimestamp),
                isReady(), mTag, mErrorCode);
    }

    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String errorCode) {
        // Only the exact text "Ad Not Ready" goes through appendLimitation; other errors are
        // tracked as given.
        if ("Ad Not Ready".equals(errorCode)) {
            errorCode = appendLimitation(errorCode);
        }
        AdEventUtil.trackAdShowEvent("banner", getPlacementName(), placement, errorCode, getDuration(mLastShowFailedTimestamp),
                isReady(), mTag, mErrorCode);
        // The base is called after tracking, with the possibly changed error code.
        super.clientInvokingShowAd(placement, errorCode);
    }

    @Override
    @CallSuper
    public void destroyAd() {
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        // Cleared after the base teardown; callbacks that arrive later notify no one.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }


    /**
     * 限制show调用广告回调
     */
    public void callShowRestrict() {
        // The show event is always tracked. The load-failed event and onAdDisplayFailed follow
        // only with a listener, and onAdDisplayFailed gets the ad unit id instead of the placement
        // name.
        AdEventUtil.trackAdShowEvent("banner", getPlacementName(), placement, "Ad Show Restrict", getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("banner", getPlacementName(), placement, "Ad Show Restrict", getDuration(mRequestTimestamp),
                    mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }
}
