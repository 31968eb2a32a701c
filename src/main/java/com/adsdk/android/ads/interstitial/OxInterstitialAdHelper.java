/*
 * Serves as the abstract base for interstitial ad helpers. createAd chooses a concrete helper by
 * mediation platform and caches one per ad unit id on platform 0. An internal listener receives
 * network callbacks, updates the shared status fields, records analytics events and forwards the
 * result to the client's InterstitialAdListener. loadAdInternal starts a round and resets isReturn
 * so that only the first load result of that round reaches the client. Failed loads schedule
 * retries with exponential backoff on mReloadHandler. showAd starts a helper activity and arms a
 * 10-second watchdog that forces the ad closed if no impression arrives. destroyAd clears the
 * listener, the cache entry and both handlers.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.ExploredInterstitialAdHelper;
import com.adsdk.core.AbstractAdListener;
import com.adsdk.core.HelperActivityLauncher;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.ApplovinSdkAdapter;
import com.adsdk.core.AdLog;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.AdmobInterstitialAdHelper;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public abstract class OxInterstitialAdHelper extends BaseAdHelper implements HelperActivityLauncher {

    private static final String TAG = "OxInterstitialAdHelper";

    /**
     * Cache keyed by ad unit id. Only createAd fills it (on platform 0) and destroyAd removes
     * entries. It is a plain HashMap with no locking, so use it from one thread.
     */
    private static final HashMap<String, OxInterstitialAdHelper> mAdHelpers = new HashMap<>(1);

    protected AbstractAdListener mInternalAdListener;
    private InterstitialAdListener mAdListener;

    /**
     * The no-argument Handler binds to the looper of the constructing thread. It holds only
     * pending retry loads, which loadAd and destroyAd remove.
     */
    private final Handler mReloadHandler = new Handler();
    /**
     * While true, failures from the retry round are not reported to the client. reloadOnLoadFailed
     * sets it and loadAd clears it.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * While true, reportAdShowFailed logs an interrupt event instead of calling the client. loadAd
     * clears it.
     */
    protected boolean mIsReloadingInDisplayFailed = false;

    // Set once the current load round has reported its result; later callbacks of that round are ignored
    protected boolean isReturn = false;

    /**
     * These field initializers run after the super constructor and read the remote "interstitial"
     * settings. updateRemoteConfig refreshes them later.
     */
    protected boolean mReload=getIsReload("interstitial");
    protected boolean mCloseReload=getIsCloseReload("interstitial");

    public OxInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        AdLog.logDebugWithTag(TAG, "mReload : " + mReload);
        mInternalAdListener = new AbstractAdListener() {

            @Override
            public void reportAdLoaded(String adUnitId, String networkName, long duration, String adSource, String thirdPartyAdPlacementId, String uuid, int precision, long value, String valueMicros, double valueMicrosWithCurrency) {
                AdLog.logDebugWithTag(TAG,"Ad loaded for " + adUnitId);
                // Resetting the counter makes the next failure's backoff start again from the
                // first, shortest delay.
                mRetryAttempt = 0;

                // Only the first success in a round reaches the client. A later success is logged
                // as an interrupt with reason "load status idle".
                if (!isReturn){
                    mAdStatus = "Ad load success";
                    isReturn = true; // Success load, consider load is ended.
                    mErrorCode = "";

                    if (mAdListener != null) {
                        AdEventUtil.trackAdLoadedEvent("interstitial", getPlacementName(), networkName, duration, adSource, thirdPartyAdPlacementId, uuid, precision, value, valueMicros, valueMicrosWithCurrency, mTag);
                        mAdListener.onAdLoaded();
                    } else {
                        AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Loaded", "listener is null",mTag);
                    }
                } else {
                    AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Loaded", "load status idle",mTag);
                }

            }

            @Override
            public void reportAdRequest(String adUnitId, String errorCode, String errorMessage, String networkName,long duration) {
                AdLog.logDebugWithTag(TAG,"Ad failed to load for " + adUnitId + ", error info: " + errorMessage);
                AdLog.logDebug("onAdLoadFailed mAdStatus = " + mAdStatus + ", isAllFailed : " + isAllFailed + ",isReturn : " + isReturn);
                // A failure reaches the client only when all four conditions hold: a listener is
                // set, no retry is in progress, isAllFailed is true, and the round has not
                // returned yet. Otherwise an interrupt event records the reason.
                if (mAdListener != null && !mIsReloadingInLoadFailed && isAllFailed && !isReturn ) {
                        isReturn = true;  //Fail to load, consider load is ended.
                        mAdStatus = "Ad load failed";
                        mErrorCode=errorCode;
                        AdEventUtil.trackAdLoadFailedEvent("interstitial", getPlacementName(), networkName, errorMessage, duration, mTag);
                        mAdListener.onAdLoadFailed(mAdUnitIds.toString(), errorMessage);
                } else {
                    if (mAdListener == null) {
                        AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Failed", "listener is null",mTag);
                    } else {
                        AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Failed", "load status idle",mTag);
                    }
                }

                // Retries are scheduled only once isAllFailed is true. In explored mode they also
                // require the failing unit to be mFloorID.
                if (isAllFailed) {
                    if (!isOpenExplored()) {
                        AdLog.logDebugWithTag(TAG, "reloadOnLoadFailed");
                        reloadOnLoadFailed();
                    } else {
                        if (mFloorID.equals(adUnitId)) {
                            AdLog.logDebugWithTag(TAG, "reloadOnLoadFailed");
                            reloadOnLoadFailed();
                        }
                    }
                }
            }

            @Override
            public void reportAdImpression(String adUnitId, String networkName, String adSource, String thirdPartyAdPlacementId, String uuid, int precision, long value, String valueMicros, double valueMicrosWithCurrency) {
                AdLog.logDebugWithTag(TAG,"Ad displayed for " + adUnitId);
                // Setting mDisplayCalled tells the watchdog posted by checkAdDisplayCallback that
                // the impression arrived. The timer is also cancelled on the next line.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();

                if (mAdListener != null) {
                    AdEventUtil.trackAdImpressionEvent("interstitial", getPlacementName(), networkName, adSource, thirdPartyAdPlacementId, uuid, precision, value, valueMicros, valueMicrosWithCurrency, mTag);
                    mAdListener.onAdDisplayed();
                } else {
                    AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Show", "listener is null",mTag);
                }
            }

            @Override
            public void reportAdShowFailed(String adUnitId, String errorMessage, String networkName, String adSource, String thirdPartyAdPlacementId, String uuid, int value, String valueMicros,long duration) {
                AdLog.logDebugWithTag(TAG,"Ad display failed for " + adUnitId + ", error info: " + errorMessage);
                finishHelperActivityAndCancelTimer();

                // The reason tracked on the else branch tells the two cases apart: either the
                // listener is null or a display-failure reload is in progress.
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    AdEventUtil.trackAdShowFailedEvent("interstitial", getPlacementName(), networkName, adSource, thirdPartyAdPlacementId, uuid, value, valueMicros, errorMessage, duration, mTag);
                    mAdListener.onAdDisplayFailed(mAdUnitIds.toString(), errorMessage);
                } else {
                    AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Show_Failed", mAdListener == null ? "listener is null" : "reloading in display failed",mTag);
                }
                // This runs whether or not the client was told.
                reloadOnAdShowFail();
            }

            @Override
            public void reportAdClick(String adUnitId, String networkName, String adSource, String thirdPartyAdPlacementId, String uuid, int precision, String valueMicros, double valueMicrosWithCurrency) {
                AdLog.logDebugWithTag(TAG,"Ad clicked for " + adUnitId);

                if (mAdListener != null) {
                    AdEventUtil.trackAdClickEvent("interstitial", getPlacementName(), networkName, adSource, thirdPartyAdPlacementId, uuid, precision, valueMicros, valueMicrosWithCurrency, mTag);
                    mAdListener.onAdClicked();
                } else {
                    AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Click", "listener is null",mTag);
                }
            }

            @Override
            public void reportAdClose(String adUnitId, String networkName, String adSource, String thirdPartyAdPlacementId, String uuid, int precision, long appId, String valueMicros, double valueMicrosWithCurrency, long currencyType) {
                AdLog.logDebugWithTag(TAG,"Ad closed for " + adUnitId);
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad is close";

                if (mAdListener != null) {
                    AdEventUtil.trackAdCloseEvent("interstitial", getPlacementName(), networkName, adSource, thirdPartyAdPlacementId, uuid, precision, appId, valueMicros, valueMicrosWithCurrency,currencyType, mTag);
                    mAdListener.onAdClosed();
                } else {
                    AdEventUtil.trackListenerInterruptEvent("interstitial", getPlacementName(), networkName, "Ad_Close", "listener is null",mTag);
                }
                // The close reload runs after the client's onAdClosed callback.
                reloadOnAdClose("interstitial");
            }
        };
    }

    /**
     * Kept separate from mReloadHandler so that cancelCheckTimer, which removes every message on
     * this handler, never drops a pending retry load.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();


    private void cancelCheckTimer() {
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.logDebugWithTag(TAG,"cancel ads display check timer.");
    }

    /**
     * Cancels any earlier watchdog so only one is pending. After 10000 ms with no impression and a
     * non-null activity, it relaunches FullScreenAdHelperActivity with CLEAR_TOP and "is_finish",
     * reports a display failure, then calls disableCoreAdCache.
     */
    private void checkAdDisplayCallback() {
        cancelCheckTimer();
        AdLog.logDebugWithTag(TAG,"Check if ads are black or white after " + 10000L + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLog.logDebugWithTag(TAG,"mDisplayCalled: " + mDisplayCalled);
            if (!mDisplayCalled && mActivity != null) {
                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                mActivity.startActivity(intent);

                AdLog.logDebugWithTag(TAG,"Ad display failed for " + adUnitId + ", error info: " + "Ads black screen or white screen, forced to close.");
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(adUnitId, "Ads black screen or white screen, forced to close.");
                }
                ApplovinSdkAdapter.disableCoreAdCache(mActivity);
            }
        }, 10000L);
    }

    /**
     * On platform 0, repeated calls with the same id return the same ExploredInterstitialAdHelper,
     * along with its listener and state. Any other platform gets a new AdmobInterstitialAdHelper
     * on every call, and that helper is not cached.
     */
    public static OxInterstitialAdHelper createAd(Activity activity, String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            OxInterstitialAdHelper adHelper = mAdHelpers.get(adUnitId);
            if (adHelper != null) {
                return adHelper;
            }

            adHelper = new ExploredInterstitialAdHelper(activity, adUnitId);
            mAdHelpers.put(adUnitId, adHelper);
            return adHelper;
        }
        return new AdmobInterstitialAdHelper(activity, adUnitId);
    }

    public abstract void showAd();

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    /**
     * Returns true for any helper that is not an ExploredInterstitialAdHelper. reloadOnLoadFailed
     * uses it to cap retries at six for those helpers.
     */
    private boolean isNotMaxAd() {
        return !(this instanceof ExploredInterstitialAdHelper);
    }

    public abstract void callAdLoadSuccess();

    /**
     * Reports the restriction as a load failure. It does nothing, not even tracking, when no
     * listener is set.
     */
    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("interstitial", getPlacementName(), placement, "Ad Load Restrict", getDuration(mRequestTimestamp),mTag);
            mAdListener.onAdLoadFailed(mAdUnitIds.toString(), "Ad Load Restrict");
        }
    }

    /**
     * The show event is always tracked. The load-failed event and the display-failed callback
     * happen only with a listener set.
     */
    public void callShowRestrict() {
        AdEventUtil.trackAdShowEvent("interstitial", getPlacementName(), placement, "Ad Show Restrict",getDuration(mLastShowFailedTimestamp),isReady(), mTag, mErrorCode);
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent("interstitial", getPlacementName(), placement, "Ad Show Restrict", getDuration(mRequestTimestamp),mTag);
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        // Only the exact value "Ad Not Ready" is passed through appendLimitation before tracking.
        // Overrides must call super.
        if ("Ad Not Ready".equals(limitation)) {
            limitation = appendLimitation(limitation);
        }
        AdEventUtil.trackAdShowEvent("interstitial", getPlacementName(), placement, limitation,getDuration(mLastShowFailedTimestamp),isReady(), mTag, mErrorCode);
        super.clientInvokingShowAd(placement, limitation);
    }

    @Override
    @CallSuper
    public void destroyAd() {
        // The id is removed from mAdHelpers before adUnitId is blanked. Reversing the order would
        // leave a stale cache entry that createAd would keep returning.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG,"destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";

        mAdHelpers.remove(adUnitId);

        adUnitId = "";
        mReloadHandler.removeCallbacksAndMessages(null);
        cancelCheckTimer();
    }

    @Override
    public boolean isCloseReload() {
        return mCloseReload;
    }

    @Override
    public boolean isReload() {
        return mReload;
    }

    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void loadAd(String placement) {
        AdLog.logDebugWithTag(TAG,"Loading ad for " + adUnitId);
        // Drops any scheduled retry so a manual load does not run beside it. If loading is
        // restricted, the method returns before the per-round flags are reset.
        mReloadHandler.removeCallbacksAndMessages(null);
        if (AdRestrictManager.getInstance().isLoadRestricted("interstitial")) {
            AdLog.logDebugWithTag(TAG,"Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    @Override
    @CallSuper
    public void loadAdInternal(String placement, boolean isReloading) {
        AdLog.logDebugWithTag(TAG,"Loading ad for " + adUnitId);
        mLoadPlacement = placement;
        mRequestTimestamp = System.currentTimeMillis();
        // mTag acts as the round id attached to every event tracked for this round.
        mTag = System.currentTimeMillis(); //  Record the sdk call time of the same round of ads, set the time from now on at the beginning of the call
        // Tracks the previous mAdStatus before it is overwritten with "Ad is loading".
        AdEventUtil.trackAdRequestEvent("interstitial", getPlacementName(),placement, layers,mTag,mAdStatus,isReloading);
        mAdStatus = "Ad is loading";
        // Retries keep isReturn as it is, so a retry's result reaches the client only if the round
        // had not returned yet. On a fresh load, an ad that is already ready is reported at once
        // through callAdLoadSuccess.
        if (!isReloading) {
            isReturn = false; //  Set isReturn to false. Because at this time, a new set of request calls for normal loading are started, and only the current set can return.
            if (isReady()) {
                callAdLoadSuccess();
            }
        }
    }

    public void onClientShowingLimitation(@NonNull String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    /**
     * Only records a show event, with appendLimitation applied when no ad is ready. No client
     * callback is made.
     */
    public void onClientShowingLimitation(@Nullable String placement, @NonNull String limitation) {
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        AdEventUtil.trackAdShowEvent("interstitial",getPlacementName(), placement, limitation,getDuration(mLastShowFailedTimestamp),isReady(),mTag,mErrorCode);
    }

    /**
     * Does nothing unless reload is enabled and the network is available. Past six attempts,
     * helpers other than Explored stop without scheduling, and mIsReloadingInLoadFailed stays true
     * until the next loadAd. The delay is 2^min(mMaxRetryAttempt, mRetryAttempt) seconds. For
     * example, if mMaxRetryAttempt were 5, attempt 3 waits 8000 ms and attempt 7 waits 32000 ms.
     */
    public void reloadOnLoadFailed() {
        AdLog.logDebug("reloadOnLoadFailed isNetworkAvailable : " + AppUtils.isNetworkAvailable(mActivity));
        if (isReload() && AppUtils.isNetworkAvailable(mActivity)) {
            mIsReloadingInLoadFailed = true;

            mRetryAttempt++;
            if (mRetryAttempt > 6 && isNotMaxAd()) {
                return;
            }

            AdLog.logDebugWithTag(TAG,"mMaxRetryAttempt : " + mMaxRetryAttempt + ", mRetryAttempt : " + mRetryAttempt);

            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(mMaxRetryAttempt, mRetryAttempt)));
            AdLog.logDebugWithTag(TAG,"delayMillis : " + delayMillis);

            // Calls loadAdInternal with isReloading true, using the placement field. This skips
            // loadAd's restriction check and flag resets.
            mReloadHandler.postDelayed(() -> loadAdInternal(placement, true), delayMillis);
        }
    }

    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    /**
     * This value holds only until the next updateRemoteConfig, which overwrites it.
     */
    public void setReloadAfterFailed(boolean isReload) {
        mReload = isReload;
    }

    /**
     * Starts the helper activity and arms the watchdog before recording the placement and tracking
     * the showing event. Overrides must call super.
     */
    @CallSuper
    public void showAd(String placement) {
        AdLog.logDebugWithTag(TAG,"show ad");
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = placement;
        AdEventUtil.trackAdShowingEvent("interstitial",getPlacementName(), placement, mNetworkName, mCreativeId, mTag, adUnitId);
    }

    @Override
    public void updateRemoteConfig() {
        super.updateRemoteConfig();
        // Re-reads both settings, replacing any value set through setReloadAfterFailed.
        mReload=getIsReload("interstitial");
        mCloseReload=getIsCloseReload("interstitial");
        AdLog.logDebugWithTag(TAG,"OxRemoteConfigHelper Reload : " + mReload + ", CloseReload" + mCloseReload);
    }

    /**
     * The helper activity is finished again on impression, show failure or close, or by the
     * watchdog relaunch.
     */
    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }
}
