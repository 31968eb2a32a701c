/*
 * Wraps a mediated rewarded ad behind one lifecycle. loadAd checks the load restriction, resets
 * per-load flags and hands off to loadAdInternal, which stamps a request tag that later events
 * carry. Network results come back through mInternalAdListener, which tracks each one as an
 * analytics event and forwards it to the client's RewardedAdListener, or records an interrupt
 * event when it can't. The isReturn flag lets each non-reload request report at most one load
 * outcome, and failed loads schedule backoff retries on mReloadHandler. Showing starts a helper
 * activity and a ten-second timer that forces a display failure if no impression arrives; an
 * impression, a close or a show failure cancels that timer.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.AdCallbackBase;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.AdmobRewardedHelper;
import com.adsdk.core.ApplovinSdkAdapter;
import com.adsdk.core.BaseAdHelper;
import com.adsdk.core.HelperActivityLauncher;
import com.adsdk.core.MaxRewardedAdHelper;
import com.adsdk.core.RewardedAdListener2;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.util.AppUtils;
import com.safedk.android.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * createAd picks the concrete subclass (MaxRewardedAdHelper or AdmobRewardedHelper); subclasses
 * supply showAd() and callAdLoadSuccess().
 */
public abstract class OxRewardedAdHelper extends BaseAdHelper implements HelperActivityLauncher {
    private static final String TAG = "OxRewardedAd";

    /**
     * Receives load, reward, click, impression, close and show-failure reports; its handlers read
     * and update the shared status fields below, so together they drive one load-and-show cycle.
     */
    protected RewardedAdListener2 mInternalAdListener;
    /**
     * Client callbacks; null until setAdListener and again after destroyAd, and while null every
     * handler records a listener-interrupt event instead of calling it.
     */
    private RewardedAdListener mAdListener;
    /**
     * Set once a failure retry is scheduled and cleared only by loadAd, so failures during a retry
     * chain are not forwarded to the listener.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * Only cleared in this class; while true, show failures are tracked as interrupts rather than
     * passed to the listener.
     */
    protected boolean mIsReloadingInDisplayFailed = false;

    /**
     * Sent with show events to mark whether the current load was a caller retry; set only by
     * loadAd(String, boolean), which loadAd(boolean) calls.
     */
    protected boolean isLoadFailRetry = false;

    /**
     * Response ID from the last reported load failure, cleared on a reported success; attached to
     * show events.
     */
    protected String mErrorCode = "";
    /**
     * Runs the black/white-screen check; the no-argument Handler binds to the constructing
     * thread's Looper, as mReloadHandler does, so construct on a thread that has one.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();
    private final Handler mReloadHandler = new Handler();

    /**
     * True once the current request has reported a load result; reset only by non-reload requests
     * in loadAdInternal.
     */
    protected boolean isReturn = false;

    /**
     * Read from remote config at construction and re-read by updateRemoteConfig;
     * setReloadAfterFailed overrides it until the next refresh.
     */
    protected boolean mReload = getIsReload("rewarded");
    protected boolean mCloseReload = getIsCloseReload("rewarded");

    public OxRewardedAdHelper(Activity activity, String AdUnitId) {
        super(activity, AdUnitId);
        AdLog.logDebugWithTag(TAG, "mReload : " + mReload);
        mInternalAdListener = new RewardedAdListener2() {
            @Override
            public void reportAdRequest(final String floorID, String responseID, String reason, String placement, long callRequestTime) {
                AdLog.logDebugWithTag(TAG, "Ad failed to load for " + floorID + ", error info: " + reason);
                AdLog.logDebug("onAdLoadFailed mAdStatus = " + mAdStatus + ", isAllFailed : " + isAllFailed + ",isReturn : " + isReturn);
                // Forward only when every source has failed, no retry chain is running and this
                // request hasn't reported yet; e.g. a failure arriving after a success sees
                // isReturn true and is logged as an interrupt.
                if (mAdListener != null && !mIsReloadingInLoadFailed && isAllFailed && !isReturn) {
                    isReturn = true;
                    mErrorCode = responseID;
                    mAdStatus = "Ad load failed";
                    AdEventUtil.trackAdLoadFailedEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            reason,
                            callRequestTime,
                            mTag
                    );
                    mAdListener.onAdLoadFailed(mAdUnitIds.toString(), reason);
                } else {
                    // Separates a missing listener from a failure suppressed because of a retry
                    // chain or an earlier report.
                    if (mAdListener == null) {
                        AdEventUtil.trackListenerInterruptEvent(
                                "rewarded",
                                getPlacementName(),
                                placement,
                                "Ad_Failed",
                                "listener is null",
                                mTag
                        );
                    } else {
                        AdEventUtil.trackListenerInterruptEvent(
                                "rewarded",
                                getPlacementName(),
                                placement,
                                "Ad_Failed",
                                "load status idle",
                                mTag
                        );
                    }
                }
                if (isAllFailed) {
                    // With open exploration on, only the report for the current floor mFloorID
                    // schedules a retry.
                    if (!isOpenExplored() || mFloorID.equals(floorID)) {
                        AdLog.logDebugWithTag(TAG, "reloadOnLoadFailed");
                        reloadOnLoadFailed();
                    }
                }
            }

            @Override
            public void onRewardGranted(AdReward reward, String floorID, String placement, String platform, String unitID, int ecpm, String revenuePrecision, double revenue) {
                AdLog.logDebugWithTag(TAG, "onUserRewarded: " + floorID);
                // The reward is forwarded regardless of isReturn, which guards load results only.
                if (mAdListener != null) {
                    AdEventUtil.trackAdGottenCredit(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            null,
                            platform,
                            unitID,
                            ecpm,
                            revenuePrecision,
                            revenue,
                            mTag
                    );
                    mAdListener.onUserRewarded(reward);
                } else {
                    AdEventUtil.trackListenerInterruptEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            "Ad_GottenCredit",
                            "listener is null",
                            mTag
                    );
                }
            }

            @Override
            public void reportAdClick(final String floorID, String placement, String platform, String unitID, String adClassName, int ecpm, String revenuePrecision, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad clicked for " + floorID);
                if (mAdListener != null) {
                    AdEventUtil.trackAdClickEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            platform,
                            unitID,
                            adClassName, ecpm, revenuePrecision, revenue, mTag
                    );
                    mAdListener.onAdClicked();
                } else {
                    AdEventUtil.trackListenerInterruptEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            "Ad_Click",
                            "listener is null",
                            mTag
                    );
                }
            }

            @Override
            public void reportAdLoaded(final String floorID, String placement, long callRespondTime, String platform, String unitID, String adClassName, int ecpm, long latency, String revenuePrecision, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad loaded for " + floorID);
                // A success resets the backoff, so the next failure chain starts again from
                // attempt 1.
                mRetryAttempt = 0;
                // Only the first result of a request reaches onAdLoaded; later loads in the same
                // cycle are logged as idle-status interrupts.
                if (!isReturn){
                    isReturn = true;
                    mErrorCode = "";
                    mAdStatus = "Ad load success";
                    if (mAdListener != null) {
                        AdEventUtil.trackAdLoadedEvent(
                                "rewarded",
                                getPlacementName(),
                                placement,
                                callRespondTime,
                                platform,
                                unitID,
                                adClassName, ecpm, latency, revenuePrecision, revenue,
                                mTag
                        );
                        mAdListener.onAdLoaded();
                    } else {
                        AdEventUtil.trackListenerInterruptEvent(
                                "rewarded",
                                getPlacementName(),
                                placement,
                                "Ad_Loaded",
                                "listener is null",
                                mTag
                        );
                    }
                } else {
                    AdEventUtil.trackListenerInterruptEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            "Ad_Loaded",
                            "load status idle",
                            mTag
                    );
                }
            }

            @Override
            public void reportAdClose(final String floorID, String placement, String platform, String unitID, String adClassName, int ecpm, long latency, String revenuePrecision, double revenue, long showTime) {
                AdLog.logDebugWithTag(TAG, "Ad closed for " + floorID);
                // Closing ends the helper activity and disarms the display-check timer before the
                // listener runs.
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad is close";

                if (mAdListener != null) {
                    AdEventUtil.trackAdCloseEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            platform,
                            unitID,
                            adClassName, ecpm, latency, revenuePrecision, revenue, showTime, mTag
                    );
                    mAdListener.onAdClosed();
                } else {
                    AdEventUtil.trackListenerInterruptEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            "Ad_Close",
                            "listener is null",
                            mTag
                    );
                }
                reloadOnAdClose("rewarded");
            }

            @Override
            public void reportAdImpression(final String floorID, String placement, String platform, String unitID, String adClassName, int ecpm, long callShowTime, String revenuePrecision, double revenue) {
                AdLog.logDebugWithTag(TAG, "Ad displayed for " + floorID);
                mDisplayCalled = true;    //  重要、决定黑白屏的判断
                // Cancels the check armed in showAd, so an impression within ten seconds prevents
                // the forced failure.
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();

                if (mAdListener != null) {
                    AdEventUtil.trackAdImpressionEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            platform,
                            unitID,
                            adClassName, ecpm, callShowTime, revenuePrecision, revenue, mTag
                    );
                    mAdListener.onAdDisplayed();
                } else {
                    AdEventUtil.trackListenerInterruptEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            "Ad_Show",
                            "listener is null",
                            mTag
                    );
                }
            }

            @Override
            public void reportAdShowFailed(final String floorID, String reason, String placement, String platform, String unitID, String adClassName, int ecpm, String errorCode, long callShowTime) {
                AdLog.logDebugWithTag(TAG, "Ad display failed for " + floorID + ", error info: " + reason);
                finishHelperActivityAndCancelTimer();
                // The reason string of the interrupt event tells the missing-listener case from
                // the suppressed-reload case.
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    AdEventUtil.trackAdShowFailedEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            platform,
                            unitID,
                            adClassName, ecpm, errorCode, reason, callShowTime, mTag
                    );
                    mAdListener.onAdDisplayFailed(mAdUnitIds.toString(), reason);
                } else {
                    AdEventUtil.trackListenerInterruptEvent(
                            "rewarded",
                            getPlacementName(),
                            placement,
                            "Ad_Show_Failed",
                            mAdListener == null ? "listener is null" : "reloading in display failed",
                            mTag
                    );
                }
                // Runs whether or not the listener was told.
                reloadOnAdShowFail();
            }
        };
    }

    private void cancelCheckTimer() {
        // The null token removes every pending callback on this handler, so at most one check is
        // outstanding.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.logDebugWithTag(TAG, "cancel ads display check timer.");
    }

    private void checkAdDisplayCallback() {
        cancelCheckTimer();
        // Ten seconds for the network to report an impression.
        final long delayMills = (10 * 1000);
        AdLog.logDebugWithTag(TAG, "Check if ads are black or white after " + delayMills + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLog.logDebugWithTag(TAG, "mDisplayCalled: " + mDisplayCalled);
            // With mActivity null the whole recovery is skipped, including the failure callback.
            if (!mDisplayCalled && mActivity != null) {
                //  关闭辅助页面
                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                // CLEAR_TOP removes activities stacked above the helper in the task before the
                // helper receives the is_finish extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                startActivitySafely(mActivity, intent);
                AdLog.logDebugWithTag(TAG,
                        "Ad display failed for " + adUnitId +
                                ", error info: " + "Ads black screen or white screen, forced to close.");
                //  失败回调
                AdCallbackBase listener = this.mAdListener;
                if (listener != null) {
                    listener.onAdDisplayFailed(
                            this.adUnitId,
                            "Ads black screen or white screen, forced to close.");
                }
                ApplovinSdkAdapter.disableCoreAdCache(mActivity);
            }
        }, delayMills);
    }

    public static OxRewardedAdHelper createAd(Activity activity, String AdUnitId) {

        // 0 selects the MaxRewardedAdHelper from getInstance; any other value, including unknown
        // ones, builds a new AdmobRewardedHelper.
        int Platform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        OxRewardedAdHelper rewardedAdHelper;
        if (Platform == 0) {
            rewardedAdHelper = MaxRewardedAdHelper.getInstance(activity, AdUnitId);
        } else {
            rewardedAdHelper = new AdmobRewardedHelper(activity, AdUnitId);
        }

        return rewardedAdHelper;
    }

    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    /**
     * Used to exempt MaxRewardedAdHelper from the six-retry cap in reloadOnLoadFailed.
     */
    private boolean isNotMaxAd() {
        return !(this instanceof MaxRewardedAdHelper);
    }

    /**
     * Reports a blocked load as a failure; with no listener nothing is tracked either.
     */
    public void callLoadRestrict() {
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent(
                    "rewarded",
                    getPlacementName(),
                    placement,
                    "Ad Load Restrict",
                    getDuration(mRequestTimestamp),
                    mTag
            );
            mAdListener.onAdLoadFailed(mAdUnitIds.toString(), "Ad Load Restrict");
        }
    }

    /**
     * The show attempt is tracked even without a listener; the refusal itself is tracked with the
     * load-failed event and reported through onAdDisplayFailed.
     */
    public void callShowRestrict() {
        AdEventUtil.trackAdShowEvent(
                "rewarded",
                getPlacementName(),
                placement,
                "Ad Show Restrict",
                getDuration(mLastShowFailedTimestamp),
                isReady(),
                mTag,
                mErrorCode);
        if (mAdListener != null) {
            AdEventUtil.trackAdLoadFailedEvent(
                    "rewarded",
                    getPlacementName(),
                    placement,
                    "Ad Show Restrict",
                    getDuration(mRequestTimestamp),
                    mTag
            );
            mAdListener.onAdDisplayFailed(adUnitId, "Ad Show Restrict");
        }
    }

    /**
     * Called by loadAdInternal when a fresh request finds an ad already ready, letting the
     * subclass report success at once.
     */
    public abstract void callAdLoadSuccess();

    @CallSuper
    @Override
    public void clientInvokingShowAd(
            @Nullable String placement,
            @Nullable String scene) {
        // Only the exact "Ad Not Ready" scene gets the limitation suffix from appendLimitation.
        if ("Ad Not Ready".equals(scene)) {
            scene = appendLimitation(scene);
        }
        AdEventUtil.trackAdShowEvent(
                "rewarded",
                getPlacementName(),
                placement,
                scene,
                mAdStatus,
                mErrorCode,
                isLoadFailRetry,
                getDuration(mLastShowFailedTimestamp),
                isReady(),
                mTag,
                mErrorCode);
        super.clientInvokingShowAd(placement, scene);
    }

    @CallSuper
    @Override
    public void destroyAd() {
        // Base cleanup runs first; then pending retry and display-check callbacks are removed so
        // neither fires on a destroyed helper.
        super.destroyAd();
        AdLog.logDebugWithTag(TAG, "destroy ad for " + adUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
        adUnitId = "";
        mReloadHandler.removeCallbacksAndMessages(null);
        cancelCheckTimer();
    }


    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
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
        // Null placement; isLoadFailRetry keeps whatever value the last loadAd(String, boolean)
        // set.
        loadAd(null);
    }

    public void loadAd(boolean isLoadFailRetry) {
        loadAd(null, isLoadFailRetry);
    }

    public void loadAd(String placement, boolean isLoadFailRetry) {
        this.isLoadFailRetry = isLoadFailRetry;
        loadAd(placement);
    }

    @Override
    public void loadAd(String placement) {
        // A restricted load reports failure right away and leaves the retry flags and
        // mDisplayCalled untouched.
        if (AdRestrictManager.getInstance().isLoadRestricted("rewarded")) {
            AdLog.logDebugWithTag(TAG, "Load ad Restrict " + adUnitId);
            callLoadRestrict();
            return;
        }
        // Each caller-initiated load starts a fresh cycle: failures may be forwarded again and the
        // display check starts with no impression seen.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    @CallSuper
    @Override
    public void loadAdInternal(String placement, boolean isReload) {
        AdLog.logDebugWithTag(TAG, "Loading ad");
        // Drops any scheduled retry so a manual load and a backoff retry don't both run.
        mReloadHandler.removeCallbacksAndMessages(null);
        this.mLoadPlacement = placement;
        mRequestTimestamp = System.currentTimeMillis();
        // Millisecond timestamp that serves as the correlation tag passed to every event of this
        // request.
        mTag = System.currentTimeMillis();
        // Tracked before the status changes, so the event records the status the helper was in
        // when asked to load.
        AdEventUtil.trackAdRequestEvent(
                "rewarded",
                getPlacementName(),
                placement,
                layers,
                mTag,
                mAdStatus,
                isReload);
        mAdStatus = "Ad is loading";
        // Retries keep isReturn, so a retry that succeeds after a reported failure doesn't call
        // onAdLoaded again.
        if (!isReload) {
            isReturn = false;
            // An ad already held from an earlier load is reported as a success immediately.
            if (isReady()) {
                callAdLoadSuccess();
            }
        }
    }

    public void onClientShowingLimitation(@NonNull String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    public void onClientShowingLimitation(
            @Nullable String placement,
            @NonNull String limitation) {
        // The limitation suffix is added only when no ad is ready.
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        AdEventUtil.trackAdShowEvent(
                "rewarded",
                getPlacementName(),
                placement,
                limitation,
                mAdStatus,
                mErrorCode,
                isLoadFailRetry,
                getDuration(mLastShowFailedTimestamp),
                isReady(),
                mTag,
                mErrorCode);
    }

    public void reloadOnLoadFailed() {
        // Needs reloading enabled and a network connection; otherwise nothing is scheduled and
        // mIsReloadingInLoadFailed keeps its value.
        if (isReload() && AppUtils.isNetworkAvailable(mActivity)) {
            // Set before the cap check, so a capped helper still suppresses failure callbacks
            // until the next loadAd.
            mIsReloadingInLoadFailed = true;
            mRetryAttempt++;

            // Non-Max helpers stop after six retries: the seventh call returns without scheduling.
            if (mRetryAttempt > 6 && isNotMaxAd()) {
                return;
            }

            // The wait doubles per attempt up to the mMaxRetryAttempt exponent; e.g. attempt 3
            // under a larger cap waits 2^3 = 8 s = 8000 ms, and any attempt past the cap waits
            // 2^mMaxRetryAttempt seconds.
            long delayMillis =
                    TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt)));

            // Retries reuse the inherited placement field and pass isReload true, so isReturn is
            // not reset.
            mReloadHandler.postDelayed(() -> loadAdInternal(placement, true), delayMillis);
        }
    }

    public void setAdListener(RewardedAdListener listener) {
        mAdListener = listener;
    }

    public void setReloadAfterFailed(boolean needReload) {
        // Overrides the remote value only until updateRemoteConfig runs.
        mReload = needReload;
    }

    public abstract void showAd();

    /**
     * Subclass overrides must call this so the helper activity and the ten-second display check
     * are set up; an impression, close or show failure disarms the check.
     */
    @CallSuper
    public void showAd(String placement) {
        AdLog.logDebugWithTag(TAG, "show ad for " + adUnitId);
        startHelperActivity();
        checkAdDisplayCallback();
        this.mShowPlacement = placement;
        AdEventUtil.trackAdShowingEvent(
                "rewarded",
                getPlacementName(),
                placement,
                mNetworkName,
                mCreativeId,
                mTag,
                adUnitId);
    }

    /**
     * Logs first; a null intent is ignored after the log.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    @Override
    public void updateRemoteConfig() {
        // Base refresh first, then the rewarded reload flags are re-read, discarding any
        // setReloadAfterFailed override.
        super.updateRemoteConfig();
        mReload = getIsReload("rewarded");
        mCloseReload = getIsCloseReload("rewarded");
        AdLog.logDebugWithTag(TAG , "OxRemoteConfigHelper Reload : " + mReload + ", CloseReload" + mCloseReload);
    }
}
