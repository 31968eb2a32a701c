/*
 * Loads and shows AdMob app open ads by working through the superclass's mAdUnitIds list as a
 * waterfall. loadAdInternal resets the layer index, and requestNextAd then requests one id at a
 * time on the UI thread. Each load failure moves on to the next id; after the last id fails and
 * mReload is set, a reload is posted with exponential backoff and restarts the list. The loaded
 * AppOpenAd is held in appOpenAd, which isReady checks. showAd checks restrictions, readiness and
 * the memory limit, then shows the ad after a short delay with fullScreenCallback attached.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.core.ThreadHandlers;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.concurrent.TimeUnit;

public class AdmobOpenAdsHelper extends OxOpenAdsHelper {

    /**
     * Non-null only from a successful load until the ad is dismissed, fails to show, a later load
     * fails, or destroyAd runs.
     */
    public AppOpenAd appOpenAd;
    /**
     * The id given to loadAdInternal, reported next to the waterfall id in adUnitId and reused by
     * every reload.
     */
    public String requestedAdUnitId;
    /**
     * Kept as one field instance so the same object posted for a backoff reload can be removed in
     * destroyAd; it forces a reload of the last requested id.
     */
    private final Runnable mReloadRunnable = () -> loadAdInternal(requestedAdUnitId, true);

    /**
     * Creates a new OpenAdsHelper.
     *
     * @param activity   A valid {@link Activity}.
     * @param adUnitId The Ad Unit ID for the ad you'd like to request.
     */
    public AdmobOpenAdsHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        appOpenAd = null;
        // Removes only a scheduled backoff reload from the shared main handler.
        ThreadHandlers.getInstance().getMainHandler().removeCallbacks(mReloadRunnable);
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return appOpenAd != null;
    }

    @Override
    public void loadAdInternal(String adUnitIdToLoad, boolean forceLoad) {
        if (mActivity == null) {
            return;
        }
        requestedAdUnitId = adUnitIdToLoad;
        // Starts at -1 because requestNextAd increments before indexing, so the first request uses
        // index 0.
        layers = -1;
        super.loadAdInternal(adUnitIdToLoad, forceLoad);
        AdLog.logDebug("Request AdmobOpenAdsHelper \uff0c" + adUnitIdToLoad + ", mAdUnitIds : " + mAdUnitIds.toString());
        // The actual request runs on the UI thread, so it happens after this method returns.
        loadAdOnUiThread();
    }

    public final void loadAdOnUiThread() {
        mActivity.runOnUiThread(this::requestNextAd);
    }

    private void requestNextAd() {
        // With three ids, successive failures request indexes 0, 1 and 2; index 2 sets
        // isAllFailed, so its failure stops the waterfall instead of advancing.
        layers++;
        adUnitId = mAdUnitIds.get(layers);
        isAllFailed = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        AdLog.logDebug("Request AdmobOpenAdsHelper frequency " + layers + ", id = " + adUnitId);
        AdRequest request = new AdRequest.Builder().build();
        trackAdAdapterRequest("opneAds");
        // The result arrives in loadCallback, which either keeps the ad or moves on to the next id
        // or a reload.
        AppOpenAd.load(mActivity, adUnitId, request, loadCallback);
    }

    public final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        /**
         * Called when the app open ad is loaded.
         *
         * @param appOpenAd App open ad object that was loaded.
         */
        @Override
        public void onAdLoaded(AppOpenAd appOpenAd) {
            super.onAdLoaded(appOpenAd);

            // A successful load resets the backoff, so the next all-ids failure waits from the
            // shortest delay again.
            mRetryAttempt = 0;
            AdmobOpenAdsHelper.this.appOpenAd = appOpenAd;
            // Paid events go to onPaidEvent, which logs impression revenue with the adapter name.
            appOpenAd.setOnPaidEventListener(value -> onPaidEvent(value));

            ResponseInfo responseInfo = AdmobOpenAdsHelper.this.appOpenAd.getResponseInfo();
            String adapterClassName = responseInfo.getMediationAdapterClassName();
            AdEventUtil.trackAdAdapterLoadedEvent("opneAds", adUnitId, requestedAdUnitId,
                    getDuration(mRequestTimestamp), null, adapterClassName, null, 0, 0, null, 0.0, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdLoaded(adUnitId, requestedAdUnitId,
                        getDuration(mRequestTimestamp), null, adapterClassName, null, 0, 0, null, 0.0);
            }

        }

        /**
         * Called when the app open ad fails to load.
         *
         * @param loadAdError Error object that is encountered during the ad loading process.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            AdEventUtil.trackAdAdapterLoadFailedEvent("opneAds", adUnitId, requestedAdUnitId, loadAdError.getMessage(),
                    getDuration(mRequestTimestamp), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdRequest(adUnitId, loadAdError.getCode() + "", loadAdError.getMessage(), requestedAdUnitId, getDuration(mRequestTimestamp));
            }
            // If ids remain, the next one is tried at once; a delayed reload is only posted after
            // the final id fails.
            if (!isAllFailed && mActivity != null) {
                // Moves on to the next id in mAdUnitIds.
                loadAdOnUiThread();
            } else if (mReload) {
                mIsReloadingInLoadFailed = true;
                // Reload after an exponential backoff delay
                mRetryAttempt++;
                // The exponent is capped by mMaxRetryAttempt. For example, the third failed round
                // waits 2^3 = 8 seconds, and if mMaxRetryAttempt were 5, every round after the
                // fifth would wait 32 seconds.
                long delayMillis =
                        TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(mMaxRetryAttempt, mRetryAttempt)));
                ThreadHandlers.getInstance()
                        .getMainHandler()
                        .postDelayed(
                                mReloadRunnable,
                                delayMillis);
            }
            // Runs on every failure, including when the waterfall advances, so no stale ad stays
            // ready.
            appOpenAd = null;
        }

    };

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String showPlacementParam) {
        // The restriction check runs before the activity check, so restricted shows call
        // callShowRestrict even without an activity.
        if (AdRestrictManager.getInstance().isShowRestricted("opneAds")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> showAdOnUiThread(showPlacementParam));
    }

    private void showAdOnUiThread(String showPlacementParam) {
        // A show without a loaded ad is reported both to the internal listener and through
        // clientInvokingShowAd, with the same reason.
        if (!isReady()) {
            notifyAdFailed(showPlacementParam, "Ad Not Ready");
            clientInvokingShowAd(showPlacementParam, "Ad Not Ready");
            return;
        }
        // When the memory limit is reached, the ad stays loaded, so a later show can still use it.
        if (OxRemoteConfigHelper.isMemoryLimitReached("opneAds")) {
            AdEventUtil.trackAdMemoryLimitedEvent("opneAds", adUnitId, showPlacementParam, mTag);
            notifyAdFailed(showPlacementParam, "Memory limit reached");
            return;
        }
        clientInvokingShowAd(showPlacementParam, null);
        super.showAd(showPlacementParam);
        // This runs on the UI thread, so the Handler posts there; showLoadedAd checks appOpenAd
        // again because destroyAd may clear it during the 100 ms wait.
        new Handler().postDelayed(this::showLoadedAd, 100);
    }

    private void showLoadedAd() {
        if (appOpenAd != null) {
            // The callback is attached just before showing, so every show routes its events
            // through fullScreenCallback.
            appOpenAd.setFullScreenContentCallback(fullScreenCallback);
            appOpenAd.show(mActivity);
        }
    }

    public final void notifyAdFailed(String showPlacementParam, String message) {
        if (mInternalAdListener != null) {
            // Also used when no ad is loaded, so the adapter name is passed as null in that case.
            ResponseInfo responseInfo = appOpenAd == null ? null : appOpenAd.getResponseInfo();
            String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            mInternalAdListener.reportAdShowFailed(adUnitId, message, showPlacementParam, null, adapterName, null, 0, null, getDuration(mRequestTimestamp));
        }
    }

    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            ResponseInfo responseInfo = appOpenAd != null ? appOpenAd.getResponseInfo() : null;
            String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

            AdEventUtil.trackAdAdapterCloseEvent("opneAds", adUnitId, requestedAdUnitId, null, adapterName, null, 0, 0, null, 0.0, getDuration(mShowingTimestamp), mTag, mTag);

            // The close is reported to the listener only while an ad is still held; the tracking
            // event above is sent either way.
            if (mInternalAdListener != null && appOpenAd != null) {
                mInternalAdListener.reportAdClose(adUnitId, mShowPlacement, null, adapterName, null, 0, 0, null, 0.0, getDuration(mShowingTimestamp));
            }
            // A dismissed ad is dropped and no reload is started here, so isReady stays false
            // until another load succeeds.
            appOpenAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            ResponseInfo responseInfo = appOpenAd != null ? appOpenAd.getResponseInfo() : null;
            String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

            AdEventUtil.trackAdAdapterShowFailedEvent("opneAds", adUnitId, requestedAdUnitId, null, adapterClassName, null, 0, null,
                    adError.getMessage(), getDuration(mRequestTimestamp), mTag, mTag);
            if (mInternalAdListener != null && appOpenAd != null) {
                mInternalAdListener.reportAdShowFailed(adUnitId, adError.getMessage(), mShowPlacement, null, adapterClassName, null, 0, null, getDuration(mRequestTimestamp));
            }
            // The failed ad is not kept, so isReady reports false afterwards.
            appOpenAd = null;
            // loadAdInternal resets the layer index, so this reload starts again from the first
            // id.
            if (mReload) {
                mIsReloadingInDisplayFailed = true;
                loadAdInternal(requestedAdUnitId, true);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            ResponseInfo responseInfo = appOpenAd != null ? appOpenAd.getResponseInfo() : null;
            String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventUtil.trackAdAdapterImpressionEvent("opneAds", adUnitId, requestedAdUnitId, null, adapterName, null, 0, 0, null, 0.0, mTag, mTag);
            // As with close, the impression reaches the listener only while an ad is held.
            if (mInternalAdListener != null && appOpenAd != null) {
                mInternalAdListener.reportAdImpression(adUnitId, mShowPlacement, null, adapterName, null, 0, 0, null, 0.0);
            }
        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            super.onAdClicked();
            ResponseInfo responseInfo = appOpenAd != null ? appOpenAd.getResponseInfo() : null;
            String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            AdEventUtil.trackAdAdapterClickEvent("opneAds", adUnitId, requestedAdUnitId, null, adapterName, null, 0, null, 0.0, mTag, mTag);
            // Unlike close and impression, the click is reported even when appOpenAd is null.
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, requestedAdUnitId, null, adapterName, null, 0, null, 0.0);
            }
        }
    };

    private void onPaidEvent(AdValue adValue) {
        // Falls back to "unknown" when no ad is held at the time the paid event arrives.
        String adAdapterName = appOpenAd != null ? appOpenAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
        AdEventUtil.logAdmobImpressionRevenue(adUnitId, "openAds", adAdapterName, adValue, mShowPlacement, mTag, mTag);
    }
}
