/*
 * Base class for native ad helpers. The createAd factory picks the implementation, and this class
 * holds the public NativeAdListener. Subclasses report events through mInternalAdListener, which
 * updates status fields, tracks events and calls the listener. A load failure calls
 * reloadOnLoadFailed, which posts mReloadRunnable with exponential backoff to call loadAdInternal
 * again. While a retry is pending, mIsReloadingInLoadFailed stops further public failure callbacks
 * until loadAd is called again.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdHidingHelper;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.BaseAdSdk;
import com.adsdk.core.ThreadHandlers;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;

import java.util.concurrent.TimeUnit;

public abstract class OxNativeAdHelper extends BaseAdHelper implements AdHidingHelper {
    private static final String TAG = "OxNativeAd";

    /**
     * Set to null in destroyAd, so callbacks that arrive after that reach no one.
     */
    private NativeAdListener mAdListener;

    /**
     * Set when a retry is scheduled. It stops onAdLoadFailed from firing again for retry failures,
     * and loadAd clears it.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    protected ViewBinder mViewBinder;

    /**
     * Read once when the helper is constructed; isReload returns this value.
     */
    protected boolean mReload = getIsReload("native");

    /**
     * Kept as one instance so removeCallbacks can find and replace a pending retry. It reloads
     * with the last stored placement.
     */
    private final Runnable mReloadRunnable = () -> loadAdInternal(placement, true);

    protected BaseAdSdk mInternalAdListener = new BaseAdSdk() {
        @Override
        public void reportAdLoaded(String adUnitId, String placement, long duration, String adapterVersion, String networkName, String networkVersion, int errorCode, long cpm, String creativeId, double ecpm) {
            AdLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            // Saved so that the showing event in showAd can include network and creative.
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            mErrorCode = "";
            // The retry counter is reset only when a listener is set, so without one the backoff
            // keeps growing.
            if (mAdListener != null) {
                // Reset retry attempt
                mRetryAttempt = 0;

                AdEventUtil.trackAdLoadedEvent("native", getPlacementName(), placement, duration, adapterVersion, networkName, networkVersion, errorCode, cpm, creativeId, ecpm, mTag);
                mAdListener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void reportAdRequest(String adUnitId, String adaptorVersion, String error, String placement, long duration) {
            AdLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + error);
            mAdStatus = "Ad load failed";
            // Subclasses put the error code in this slot, so mErrorCode holds it for later show
            // events.
            mErrorCode = adaptorVersion;
            if (mAdListener != null && !mIsReloadingInLoadFailed) {
                AdEventUtil.trackAdLoadFailedEvent("native", getPlacementName(), placement, error, duration, mTag);
                mAdListener.onAdLoadFailed(mAdUnitIds.toString(), error);
            }
            // A reload is tried even when no listener is set or failure callbacks are silenced.
            reloadOnLoadFailed();
        }

        @Override
        public void reportAdImpression(String adUnitId, String placement, String adapterVersion, String networkName, String networkVersion, int errorCode, long cpm, String creativeId, double ecpm) {
            AdLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            // The close duration is measured from this impression time.
            mShowingTimestamp = System.currentTimeMillis();

            if (mAdListener != null) {
                AdEventUtil.trackAdImpressionEvent("native", getPlacementName(), placement, adapterVersion, networkName, networkVersion, errorCode, cpm, creativeId, ecpm, mTag);
                mAdListener.onAdDisplayed();
            }
        }

        // Show failures produce no status change, event or callback here.
        @Override
        public void reportAdShowFailed(String adUnitId, String placement, String adaptorVersion, String networkName, String networkVersion, String error, int errorCode, String creativeId, long duration) {
        }

        @Override
        public void reportAdClick(String adUnitId, String placement, String adapterVersion, String networkName, String networkVersion, int errorCode, String creativeId, double ecpm) {
            AdLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                AdEventUtil.trackAdClickEvent("native", getPlacementName(), placement, adapterVersion, networkName, networkVersion, errorCode, creativeId, ecpm, mTag);
                mAdListener.onAdClicked();
            }
        }

        @Override
        public void reportAdClose(String adUnitId, String placement, String adapterVersion, String networkName, String networkVersion, int errorCode, long cpm, String creativeId, double ecpm, long duration) {
            if (mAdListener != null) {
                AdEventUtil.trackAdCloseEvent("native", getPlacementName(), placement, adapterVersion, networkName, networkVersion, errorCode, cpm, creativeId, ecpm, duration, mTag);
                mAdListener.onAdClosed();
            }
        }
    };

    /**
     * Mediation platform 0 selects MaxNativeAdHelper; any other value selects AdmobNativeAdHelper.
     */
    public static OxNativeAdHelper createAd(Activity activity, String placement) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new MaxNativeAdHelper(activity, placement);
        } else {
            return new AdmobNativeAdHelper(activity, placement);
        }
    }

    public OxNativeAdHelper(Activity activity, String placement) {
        super(activity, placement);
    }

    private boolean isNotMaxAd() {
        return !(this instanceof MaxNativeAdHelper);
    }

    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("native", getPlacementName(), placement, "Ad Load Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(mAdUnitIds.toString(), "Ad Load Restrict");
        }
    }

    /**
     * Tracks a show event and also a load-failed event with the same reason, then reports a
     * display failure to the listener.
     */
    public void callShowRestrict() {
        AdEventUtil.trackAdShowEvent("native", getPlacementName(), placement, "Ad Show Restrict", getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("native", getPlacementName(), placement, "Ad Show Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String showPlacement, @Nullable String error) {
        // Only the "Ad Not Ready" error gets the limitation text added.
        if ("Ad Not Ready".equals(error)) {
            error = appendLimitation(error);
        }

        AdEventUtil.trackAdShowEvent("native", getPlacementName(), showPlacement, error, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(showPlacement, error);
    }

    @CallSuper
    @Override
    public void destroyAd() {
        // The base cleanup runs before the listener is dropped and the status is set to idle.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    @Override
    public abstract void hidAd();

    @Override
    public boolean isReload() {
        return mReload;
    }

    public void loadAd() {
        loadAd(null);
    }

    @Override
    @CallSuper
    public void loadAdInternal(String placement, boolean isRetry) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        // A new tag for each load links that load's request, load, show and close events together.
        mTag = System.currentTimeMillis();

        AdEventUtil.trackAdRequestEvent("native", getPlacementName(), placement, mTag);
    }

    public void onClientShowingLimitation(@NonNull String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    /**
     * Does nothing when reload is off or there is no network; the silencing flag then stays unset,
     * so the next failure still reaches the listener.
     */
    public void reloadOnLoadFailed() {
        AdLog.logDebug("reloadOnLoadFailed isNetworkAvailable : " + AppUtils.isNetworkAvailable(mActivity));
        if (!isReload() || !AppUtils.isNetworkAvailable(mActivity)) {
            return;
        }

        // The flag and counter are set before the cap check, so even a capped attempt silences
        // later failure callbacks.
        mIsReloadingInLoadFailed = true;
        mRetryAttempt++;

        // Non-Max helpers stop after the sixth retry. MaxNativeAdHelper keeps retrying at the
        // capped delay.
        if (mRetryAttempt > 6 && isNotMaxAd()) {
            return;
        }

        // Delay is 2 to the power of min(mMaxRetryAttempt, attempt) seconds: attempt 1 gives 2 s,
        // 2 gives 4 s and 3 gives 8 s, growing until the cap.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt)));
        // Drops only this helper's pending retry, so at most one retry per helper stays queued.
        ThreadHandlers.getInstance().getMainHandler().removeCallbacks(mReloadRunnable);
        ThreadHandlers.getInstance().getMainHandler().postDelayed(mReloadRunnable, delayMillis);
    }

    public void setAdListener(NativeAdListener listener) {
        this.mAdListener = listener;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.mViewBinder = viewBinder;
    }

    /**
     * Subclasses show with no show placement here.
     */
    public abstract void showAd(ViewGroup layout);

    @CallSuper
    public void showAd(ViewGroup layout, String showPlacement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        // Stored for revenue events that arrive later.
        mShowPlacement = showPlacement;

        AdEventUtil.trackAdShowingEvent("native", getPlacementName(), showPlacement, mNetworkName, mCreativeId, mTag, adUnitId);
    }

    @Override
    public void loadAd(String placement) {
        // Restriction is checked before the flag is reset, so a restricted load leaves any retry
        // state as it was.
        if (AdRestrictManager.getInstance().isLoadRestricted("native")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }

        // A fresh load lets its first failure reach the listener again.
        mIsReloadingInLoadFailed = false;
        super.loadAd(placement);
    }

    public void onClientShowingLimitation(@Nullable String showPlacement, @NonNull String limitation) {
        // While no ad is loaded, the limitation text gets the extra detail from appendLimitation.
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }

        AdEventUtil.trackAdShowEvent("native", getPlacementName(), showPlacement, limitation, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }
}
