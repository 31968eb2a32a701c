/*
 * Abstract base for app-open ads whose subclasses report SDK events into mInternalAdListener,
 * built in the constructor. That listener updates status fields, tracks analytics through
 * AdEventUtil under the "opneAds" type and forwards each event to the OpenAdsListener set by
 * setAdListener. loadAd checks the load restriction and resets per-load flags before delegating,
 * and loadAdInternal stamps the request time and the mTag used by later events. showAd starts a
 * helper activity and arms a 10-second display check, which an impression, close or show failure
 * cancels. createAd picks the MAX or AdMob subclass from the mediation platform.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.HelperActivityLauncher;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.ApplovinSdkAdapter;
import com.adsdk.core.AdLog;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.AdSdkComponentBase;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.events.AdEventUtil;
import com.safedk.android.utils.Logger;

public abstract class OxOpenAdsHelper extends BaseAdHelper implements HelperActivityLauncher {
    private static final String TAG = "OxOpenAdsHelper";

    /**
     * While set, load failures are not forwarded to the listener; loadAd clears it.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * While set, display failures are not forwarded to the listener; loadAd clears it.
     */
    protected boolean mIsReloadingInDisplayFailed = false;
    private OpenAdsListener mAdListener;
    protected AdSdkComponentBase mInternalAdListener;
    protected Handler mAdDisplayCallbackCheckHandler;
    protected boolean mReload = false;

    public OxOpenAdsHelper(Activity activity, String unitId) {
        super(activity, unitId);
        // The no-argument Handler binds to the calling thread's Looper, so the helper must be
        // created on a thread that has one, and the display check runs there.
        mAdDisplayCallbackCheckHandler = new Handler();
        // Starting value of the reload setting; setReloadAfterFailed can override it and isReload
        // returns it.
        mReload = getIsReload("opneAds");
        mInternalAdListener = new AdSdkComponentBase() {
            @Override
            public void reportAdLoaded(String unitId, String loadPlacement, long duration, String exception, String networkName, String waterfallName, int responseSize, long latencyMillis, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad loaded for " + unitId);
                // Network and creative are kept so showAd can include them in its showing event.
                mNetworkName = networkName;
                mCreativeId = creativeId;
                mAdStatus = "Ad load success";
                mErrorCode = "";
                // The loaded event is tracked only when a listener is set, together with the
                // callback.
                if (mAdListener != null) {
                    AdEventUtil.trackAdLoadedEvent("opneAds", getPlacementName(), loadPlacement, duration, exception, networkName, waterfallName, responseSize, latencyMillis, creativeId, revenue, mTag);
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void reportAdRequest(String unitId, String errorCode, String message, String loadPlacement, long duration) {
                AdLog.logDebugWithTag(TAG, "Ad failed to load for " + unitId + ", error info: " + message);
                mAdStatus = "Ad load failed";
                mErrorCode = errorCode;
                // Both tracking and the callback are skipped without a listener or while a reload
                // after a load failure is in progress.
                if (mAdListener != null && !mIsReloadingInLoadFailed) {
                    AdEventUtil.trackAdLoadFailedEvent("opneAds", getPlacementName(), loadPlacement, message, duration, mTag);
                    mAdListener.onAdLoadFailed(mAdUnitIds.toString(), message);
                }
            }

            @Override
            public void reportAdShowFailed(String unitId, String errorCode, String message, String loadPlacement, String networkName, String waterfallName, int responseSize, String creativeId, long latencyMillis) {
                AdLog.logDebugWithTag(TAG, "Ad display failed for " + unitId + ", error info: " + errorCode);
                // The helper activity and display check end even when the failure is not reported.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    AdEventUtil.trackAdShowFailedEvent("opneAds", getPlacementName(), message, loadPlacement, networkName, waterfallName, responseSize, creativeId, errorCode, latencyMillis, mTag);
                    // The listener receives the whole id list as a string, not the single failing
                    // id.
                    mAdListener.onAdDisplayFailed(mAdUnitIds.toString(), errorCode);
                }
            }

            @Override
            public void reportAdImpression(String unitId, String showPlacement, String loadPlacement, String networkName, String waterfallName, int responseSize, long latencyMillis, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad displayed for " + unitId);
                // Marks that an impression arrived, so a pending display check will not force the
                // helper activity to close.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    AdEventUtil.trackAdImpressionEvent("opneAds", getPlacementName(), showPlacement, loadPlacement, networkName, waterfallName, responseSize, latencyMillis, creativeId, revenue, mTag);
                    mAdListener.onAdDisplayed();
                }
            }

            @Override
            public void reportAdClick(String unitId, String showPlacement, String loadPlacement, String networkName, String waterfallName, int responseSize, String creativeId, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad clicked for " + unitId);
                if (mAdListener != null) {
                    AdEventUtil.trackAdClickEvent("opneAds", getPlacementName(), showPlacement, loadPlacement, networkName, waterfallName, responseSize, creativeId, revenue, mTag);
                    mAdListener.onAdClicked();
                }
            }

            @Override
            public void reportAdClose(String unitId, String showPlacement, String loadPlacement, String networkName, String waterfallName, int responseSize, long latencyMillis, String creativeId, double revenue, long duration) {
                AdLog.logDebugWithTag(TAG, "Ad closed for " + unitId);
                // Closing also ends the helper activity and the display check.
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad is close";
                if (mAdListener != null) {
                    AdEventUtil.trackAdCloseEvent("opneAds", getPlacementName(), showPlacement, loadPlacement, networkName, waterfallName, responseSize, latencyMillis, creativeId, revenue, duration, mTag);
                    mAdListener.onAdClosed();
                }
            }
        };
    }

    private void cancelCheckTimer() {
        // Passing null removes every pending runnable on this handler; the display check is the
        // only one it posts.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.logDebugWithTag(TAG, "cancel ads display check timer.");
    }

    // If no display callback arrives before the timeout, the helper activity is closed and the show is reported as failed.
    private void checkAdDisplayCallback() {
        // Any earlier check is removed first, so repeated showAd calls leave only one pending.
        cancelCheckTimer();
        long timeout = 10000L;
        AdLog.logDebugWithTag(TAG, "Check if ads are black or white after " + timeout + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLog.logDebugWithTag(TAG, "mDisplayCalled: " + mDisplayCalled);
            if (!mDisplayCalled && mActivity != null) {
                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                // The helper activity is reached with CLEAR_TOP and the "is_finish" extra; the
                // failure then goes straight to the listener without a tracked show-failed event.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                safeStartActivity(mActivity, intent);
                AdLog.logDebugWithTag(TAG, "Ad display failed for " + adUnitId + ", error info: Ads black screen or white screen, forced to close.");
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(mAdUnitIds.toString(), "Ads black screen or white screen, forced to close.");
                }
                ApplovinSdkAdapter.disableCoreAdCache(mActivity);
            }
        }, timeout);
    }

    public static OxOpenAdsHelper createAd(Activity activity, String unitId) {
        int platform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // Platform 0 selects MAX; every other value selects AdMob.
        if (platform == 0) {
            return new MaxOpenAdsHelper(activity, unitId);
        }
        return new AdmobOpenAdsHelper(activity, unitId);
    }

    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("opneAds", getPlacementName(), placement, "Ad Load Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdLoadFailed(mAdUnitIds.toString(), "Ad Load Restrict");
        }
    }

    public void callShowRestrict() {
        // The show event is tracked even without a listener; the failure callback passes only the
        // current adUnitId.
        AdEventUtil.trackAdShowEvent("opneAds", getPlacementName(), placement, "Ad Show Restrict", getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("opneAds", getPlacementName(), placement, "Ad Show Restrict", getDuration(mRequestTimestamp), mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String showPlacement, @Nullable String limitation) {
        // Only the "Ad Not Ready" limitation is extended by appendLimitation before tracking.
        if ("Ad Not Ready".equals(limitation)) {
            limitation = appendLimitation(limitation);
        }
        AdEventUtil.trackAdShowEvent("opneAds", getPlacementName(), showPlacement, limitation,  getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(showPlacement, limitation);
    }

    @CallSuper
    @Override
    public void destroyAd() {
        // After the base cleanup the listener is dropped, so no further callbacks reach it, and
        // the pending display check is removed.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
        cancelCheckTimer();
    }

    @Override
    public boolean isReload() {
        return mReload;
    }

    public void loadAd() {
        loadAd(null);
    }

    @CallSuper
    @Override
    public void loadAdInternal(String placement, boolean reload) {
        AdLog.logDebugWithTag(TAG, "Loading ad for " + adUnitId);
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        // The request time is the base for the durations reported on load success or failure.
        mRequestTimestamp = System.currentTimeMillis();
        // This time value tags the request and travels with later load, show, click and close
        // events of the same load.
        mTag = System.currentTimeMillis();
        AdEventUtil.trackAdRequestEvent("opneAds", getPlacementName(), placement, mTag);
    }

    public void onClientShowingLimitation(@NonNull String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    public void setAdListener(OpenAdsListener adListener) {
        mAdListener = adListener;
    }

    public void setReloadAfterFailed(boolean reload) {
        mReload = reload;
    }

    @CallSuper
    public void showAd(String showPlacement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = showPlacement;
        AdEventUtil.trackAdShowingEvent("opneAds", getPlacementName(), showPlacement, mNetworkName, mCreativeId, mTag, adUnitId);
    }

    public abstract void showAd();

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    @Override
    public void loadAd(String placement) {
        // A restricted load is reported as a load failure, and the flags are not reset and nothing
        // is requested.
        if (AdRestrictManager.getInstance().isLoadRestricted("opneAds")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        // Each new load re-enables failure reporting and clears the impression flag that the
        // display check reads.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    public void onClientShowingLimitation(@Nullable String showPlacement, @NonNull String limitation) {
        // The limitation is extended only when no ad is ready.
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        AdEventUtil.trackAdShowEvent("opneAds", getPlacementName(), showPlacement, limitation, getDuration(mLastShowFailedTimestamp), isReady(), mTag, mErrorCode);
    }

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    // Logs the call through SafeDK and starts the activity unless the intent is null.
    public static void safeStartActivity(Activity activity, Intent intent) {
        // Logged before the null check, so it appears even when no activity is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
