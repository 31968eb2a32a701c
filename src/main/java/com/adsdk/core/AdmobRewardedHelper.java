/*
 * Loads and shows an AdMob rewarded ad for one placement by trying a list of ad unit ids in order
 * until one loads. loadAdInternal resets the position, requestReward asks for the next id on the
 * UI thread, and loadCallback either keeps the loaded ad or moves on to the next id. showAd checks
 * restrictions, readiness and memory, then presents the stored ad after a short delay. The
 * callbacks share rewardedAd, which isReady tests and which closing, a failed show or destroyAd
 * clears.
 */
package com.adsdk.core;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardedHelper extends OxRewardedAdHelper {
    /**
     * Holds the last loaded ad until it is closed, fails to show or destroyAd runs; null means
     * nothing is ready to show.
     */
    public RewardedAd rewardedAd;

    public AdmobRewardedHelper(Activity activity, String adPlacement) {
        super(activity, adPlacement);
    }


    /**
     * Call back for request ads
     */
    public final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onAdLoaded(RewardedAd ad) {
            // The ad is stored and given both callbacks here, before any show, so impression,
            // click, close and revenue events reach this helper.
            rewardedAd = ad;
            rewardedAd.setFullScreenContentCallback(fullScreenCallback);

            rewardedAd.setOnPaidEventListener(paidEventListener);
            ResponseInfo responseInfo = ad.getResponseInfo();
            // The mediation adapter class name serves as the network name for both the tracking
            // event and the listener report.
            mNetworkName = responseInfo.getMediationAdapterClassName();
            String localAdUnitId = adUnitId;
            String localPlacement = placement;
            long duration = getDuration(mRequestTimestamp);
            AdEventUtil.trackAdAdapterLoadedEvent("rewarded", localAdUnitId, localPlacement, duration, null, mNetworkName, null, 0, 0, null, 0, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, mNetworkName, null, 0, 0, null, 0);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {

            // A failed request never set the ad, so an ad still ready from an earlier load stays.
            AdEventUtil.trackAdAdapterLoadFailedEvent("rewarded", adUnitId, placement, loadAdError.getMessage(), getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdRequest(adUnitId, loadAdError.getCode() + "", loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
            }

            // Fall through to the next ad unit id, if any is left
            if (layers < mAdUnitIds.size() - 1) {
                requestAdOnMainThread();
            }
        }
    };

    /**
     * Call back for paible event
     */
    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {

        @Override
        public void onPaidEvent(AdValue adValue) {
            // Falls back to "unknown" when no ad is stored, so the revenue is still logged.
            String adapterClassName = "unknown";
            if (rewardedAd != null) {
                ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                adapterClassName = responseInfo.getMediationAdapterClassName();
            }

            AdEventUtil.logAdmobImpressionRevenue(adUnitId, "rewarded", adapterClassName, adValue, mShowPlacement, mTag, mTag);
        }
    };

    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();

            String adapterClassName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            String localAdUnitId = adUnitId;
            String localPlacement = placement;
            // Tracking events use the load placement, while the listener report uses
            // mShowPlacement.
            AdEventUtil.trackAdAdapterClickEvent("rewarded", localAdUnitId, localPlacement, null, adapterClassName, null, 0, null, 0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, mShowPlacement, null, adapterClassName, null, 0, null, 0);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            ResponseInfo responseInfo = rewardedAd != null ? rewardedAd.getResponseInfo() : null;
            String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            String localAdUnitId = adUnitId;
            String localPlacement = placement;

            // Close duration is measured from mShowingTimestamp, whereas a failed show below
            // measures from mRequestTimestamp.
            AdEventUtil.trackAdAdapterCloseEvent("rewarded", localAdUnitId, localPlacement, null, adapterClassName, null, 0, 0, null, 0, getDuration(mShowingTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClose(adUnitId, mShowPlacement, null, adapterClassName, null, 0, 0, null, 0, getDuration(mShowingTimestamp));
            }

            // Clearing the ad makes isReady false, so a closed ad cannot be shown again until
            // another load succeeds.
            AdmobRewardedHelper.this.rewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            String adapterClassName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventUtil.trackAdAdapterShowFailedEvent("rewarded", adUnitId, placement, null, adapterClassName, null, 0, null, error.getMessage(), getDuration(mRequestTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdShowFailed(adUnitId, error.getMessage(), mShowPlacement, null, adapterClassName, null, 0, null, getDuration(mRequestTimestamp));
            }


            // The failed ad is not kept, so isReady reports false afterwards.
            AdmobRewardedHelper.this.rewardedAd = null;

            // When reloading is on, the flag marks this load as a retry after a failed display,
            // and loadAdInternal restarts from the first id with reload set.
            if (mReload) {

                mIsReloadingInDisplayFailed = true;
                loadAdInternal(placement, true);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            String adapterClassName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            AdEventUtil.trackAdAdapterImpressionEvent("rewarded", adUnitId, placement, null, adapterClassName, null, 0, 0, null, 0, mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdImpression(adUnitId, mShowPlacement, null, adapterClassName, null, 0, 0, null, 0);
            }
        }
    };

    /**
     * Runs when the user earns the reward during presentAd. It tracks the credit and, if a
     * listener is set, passes the item's amount and type as the AdReward's amount and label.
     */
    private void grantReward(String adPlacement, RewardItem item) {

        ResponseInfo responseInfo = rewardedAd != null ? rewardedAd.getResponseInfo() : null;
        String adSource = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
        AdEventUtil.trackAdAdapterGottenCredit("rewarded", adUnitId, adPlacement, null, adSource, null, 0, null, 0, mTag, mTag);

        if (mInternalAdListener != null) {
            AdReward currentReward = new AdReward();
            currentReward.setAmount(item.getAmount());
            currentReward.setLabel(item.getType());
            mInternalAdListener.onRewardGranted(currentReward, adUnitId, mShowPlacement, adSource, null, 0, null, 0);
        }
    }

    /**
     * request reward
     */
    private void requestReward() {

        AdRequest request = new AdRequest.Builder().build();

        // layers is -1 after loadAdInternal, so the first call uses index 0. An empty list returns
        // before layers moves.
        if (mAdUnitIds.isEmpty()) return;
        layers++;
        // isAllFailed is true only while the last id is being requested; with three ids it is
        // false at layers 0 and 1 and true at 2.
        if (!mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1) {
            isAllFailed = true;
        } else {
            isAllFailed = false;
        }

        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request AdmobRewardedAdHelper frequency " + layers + ", id = " + adUnitId);
        AdEventUtil.trackAdAdapterRequestEvent("rewarded", getPlacementName(), placement, layers, mTag);
        RewardedAd.load(mActivity, adUnitId, request, loadCallback);
    }

    @Override
    public void callAdLoadSuccess() {

    }

    @Override
    public void destroyAd() {
        // The stored ad is dropped before the base cleanup, so isReady is false afterwards and a
        // pending presentAd shows nothing.
        rewardedAd = null;

        super.destroyAd();
    }

    /**
     * request AdOnMainThread
     */
    public final void requestAdOnMainThread() {
        // runOnUiThread runs the request at once when already on the UI thread and posts it
        // otherwise, so callers on any thread may use this.
        mActivity.runOnUiThread(() -> requestReward());
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null;
    }

    @Override
    public void loadAdInternal(String adPlacement, boolean reload) {
        // Without an activity nothing is requested and no listener is told.
        if (mActivity == null) {
            return;
        }

        isReturn = false;
        placement = adPlacement;
        // Resetting layers to -1 makes the following requestReward start at the first ad unit id,
        // also when a failed show reloads.
        layers = -1;
        super.loadAdInternal(adPlacement, reload);
        AdLog.logDebug("Request AdmobRewardedAdHelper \uff0c" + adPlacement + ", mAdUnitIds : " + mAdUnitIds.toString());
        requestAdOnMainThread();
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        AdRestrictManager arestrict = AdRestrictManager.getInstance();
        // A restricted show is refused before the activity check, so callShowRestrict runs even
        // with no activity.
        if (arestrict.isShowRestricted("rewarded")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }

        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(() -> showWhenReady(placement));
    }


    private void showWhenReady(String adPlacement) {

        // When the ad is not ready, the failure is reported and the error also goes to
        // clientInvokingShowAd; a memory limit reports the failure without that call.
        if (!isReady()) {
            reportFailure(adPlacement, "Ad Not Ready");
            clientInvokingShowAd(adPlacement, "Ad Not Ready");
        } else if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")) {
            AdEventUtil.trackAdMemoryLimitedEvent("rewarded", adUnitId, adPlacement, mTag);
            reportFailure(adPlacement, "Memory limit reached");
        } else {
            clientInvokingShowAd(adPlacement, null);
            super.showAd(adPlacement);

            // new Handler() binds to the current thread's looper, which here is the UI thread, so
            // presentAd runs there about 100 ms after the base show.
            new Handler().postDelayed(() -> presentAd(adPlacement), 100);
        }
    }

    public final void reportFailure(String adPlacement, String error) {
        if (mInternalAdListener != null) {
            // The adapter name is null when no ad is stored, as in the "Ad Not Ready" case.
            ResponseInfo responseInfo = rewardedAd == null ? null : rewardedAd.getResponseInfo();
            String adSource = responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
            mInternalAdListener.reportAdShowFailed(adUnitId, error, adPlacement, null, adSource, null, 0, null, getDuration(mRequestTimestamp));
        }
    }

    private void presentAd(String adPlacement) {
        // Checked again because the ad can be cleared, for example by destroyAd, during the 100 ms
        // delay.
        if (rewardedAd != null) {
            rewardedAd.show(mActivity, item -> grantReward(adPlacement, item));
        }
    }
}
