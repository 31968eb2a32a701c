/*
 * Loads and shows AdMob interstitial ads by walking the ordered list mAdUnitIds as a waterfall.
 * loadAdInternal resets the index, requestAdLoad asks for the unit at the next index, and
 * loadCallback either keeps the returned ad or moves on to the next unit. The held interstitialAd
 * is the shared state: isReady tests it, the show path displays it, and the full-screen and paid
 * callbacks read its mediation adapter name for tracking. Load requests and shows are run on the
 * activity's UI thread.
 */
package com.adsdk.core;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialAdHelper extends OxInterstitialAdHelper {

    /**
     * The ad from the last successful load. It is null until one loads, and null again after the
     * ad is dismissed, fails to show or destroyAd runs.
     */
    public InterstitialAd interstitialAd = null;

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            AdmobInterstitialAdHelper.this.interstitialAd = interstitialAd;
            // Callbacks are attached as soon as the ad arrives, before it can be shown, so
            // impression, click, close and revenue events reach this helper.
            interstitialAd.setFullScreenContentCallback(fullScreenCallback);
            interstitialAd.setOnPaidEventListener(paidEventListener);
            ResponseInfo responseInfo = interstitialAd.getResponseInfo();
            // The network name is the mediation adapter class name of the response, and the loaded
            // event below reuses it.
            AdmobInterstitialAdHelper.this.mNetworkName = responseInfo.getMediationAdapterClassName();

            AdEventUtil.trackAdAdapterLoadedEvent("interstitial", adUnitId, placement, getDuration(mRequestTimestamp), null,
                    mNetworkName, null, 0, 0, null, 0, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null,
                        mNetworkName, null, 0, 0, null, 0);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // A failed request never set the ad, so an ad still ready from an earlier load stays.

            AdEventUtil.trackAdAdapterLoadFailedEvent("interstitial", adUnitId, placement, loadAdError.getMessage(), getDuration(mRequestTimestamp), mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdRequest(adUnitId, String.valueOf(loadAdError.getCode()), loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
            }

            // Tries the next unit while one remains. With three ids, failures at layers 0 and 1
            // request layers 1 and 2. A failure at layer 2 stops the waterfall, since 2 is not
            // below 2.
            if (layers < mAdUnitIds.size() - 1) {
                requestAdOnUiThread();
            }
        }
    };

    /**
     * Revenue is logged with the name "unknown" when no ad is held at the time of the paid event.
     */
    public final OnPaidEventListener paidEventListener = adValue -> {
        String networkName = "unknown";
        if (interstitialAd != null) {
            networkName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        AdEventUtil.logAdmobImpressionRevenue(adUnitId, "interstitial", networkName, adValue, mShowPlacement, mTag, mTag);
    };

    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The ad and its response info may both be null here, and then the click is reported
            // without a network name.
            ResponseInfo responseInfo = interstitialAd != null ? interstitialAd.getResponseInfo() : null;
            String networkName = responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
            AdEventUtil.trackAdAdapterClickEvent("interstitial", adUnitId, placement, null, networkName, null, 0, null, 0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, placement, null, networkName, null, 0, null, 0);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            String networkName = interstitialAd != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : null;
            // The close event carries the time elapsed since mShowingTimestamp, while the
            // show-failure events below use mRequestTimestamp.
            AdEventUtil.trackAdAdapterCloseEvent("interstitial", adUnitId, placement, null, networkName, null, 0, 0, null, 0,
                    getDuration(mShowingTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClose(adUnitId, mShowPlacement, null, networkName, null, 0, 0, null, 0,
                        getDuration(mShowingTimestamp));
            }

            // Cleared after reporting, so the events above can still read the adapter name and
            // isReady returns false until the next load.
            interstitialAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            String networkName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
            AdEventUtil.trackAdAdapterShowFailedEvent("interstitial", adUnitId, placement, null, networkName, null, 0, null, adError.getMessage(),
                    getDuration(mRequestTimestamp), mTag, mTag);

            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdShowFailed(adUnitId, adError.getMessage(), mShowPlacement, null, networkName, null, 0, null, getDuration(mRequestTimestamp));
            }
            // The failed ad is not kept, so isReady reports false afterwards.
            interstitialAd = null;
            // Reload after a display failure when reloading is enabled.
            if (mReload) {
                mIsReloadingInDisplayFailed = true;
                loadAdInternal(placement, true);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            String networkName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
            AdEventUtil.trackAdAdapterImpressionEvent("interstitial", adUnitId, placement, null, networkName, null, 0, 0, null, 0, mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdImpression(adUnitId, mShowPlacement, null, networkName, null, 0, 0, null, 0);
            }
        }
    };

    public AdmobInterstitialAdHelper(Activity activity, String placementName) {
        super(activity, placementName);
    }

    @Override
    public void callAdLoadSuccess() {
    }

    @Override
    public void destroyAd() {
        // The ad is dropped before the base cleanup, so isReady is false from here on.
        interstitialAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    public void loadAdInternal(String placement, boolean reload) {
        if (mActivity == null) return;
        isReturn = false;
        this.placement = placement;
        // Starting at -1 makes the first requestAdLoad increment the index to 0.
        layers = -1;
        super.loadAdInternal(placement, reload);
        AdLog.logDebug("Request AdmobInterstitialAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        requestAdOnUiThread();
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    public final void requestAdOnUiThread() {
        // Posting to the UI thread covers both the first request and each fallback request made
        // from onAdFailedToLoad.
        mActivity.runOnUiThread(this::requestAdLoad);
    }

    private void requestAdLoad() {
        boolean isNotEmpty = !mAdUnitIds.isEmpty();
        // With no ids nothing is requested, and layers stays at -1.
        if (!isNotEmpty) return;
        layers++;
        // isAllFailed becomes true once the request for the last id is sent, for example at layer
        // 2 of a three-id list.
        isAllFailed = isNotEmpty && layers == mAdUnitIds.size() - 1;
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request AdmobInterstitialAdHelper frequency " + layers + ", id = " + adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdEventUtil.trackAdAdapterRequestEvent("interstitial", getPlacementName(), placement, layers, mTag);
        InterstitialAd.load(mActivity, adUnitId, adRequest, loadCallback);
    }

    private void showLoadedAd() {
        // Checked again because the ad can be cleared during the 100 ms delay before this runs.
        if (interstitialAd != null) {
            interstitialAd.show(mActivity);
        }
    }

    @Override
    public void showAd(String placement) {
        // The restriction is checked first, even before the activity null check, and it is
        // reported through callShowRestrict rather than reportError.
        if (AdRestrictManager.getInstance().isShowRestricted("interstitial")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }
        if (mActivity == null) return;

        mActivity.runOnUiThread(() -> showAdWhenReady(placement));
    }

    private void showAdWhenReady(String placement) {
        // When no ad is ready, the failure is reported and the client call is recorded with the
        // same message.
        if (!isReady()) {
            reportError(placement, "Ad Not Ready");
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        // Hitting the memory limit only reports the failure; unlike the not-ready case,
        // clientInvokingShowAd is not called.
        if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdEventUtil.trackAdMemoryLimitedEvent("interstitial", adUnitId, placement, mTag);
            reportError(placement, "Memory limit reached");
            return;
        }

        clientInvokingShowAd(placement, null);

        super.showAd(placement);

        // A Handler created without a looper argument binds to the current thread, which is the UI
        // thread here, so the delayed show also runs there.
        new Handler().postDelayed(this::showLoadedAd, 100);
    }

    public final void reportError(String placement, String errMessage) {
        if (mInternalAdListener != null) {
            // The network name stays null when no ad is held or when the ad has no response info.
            String networkName = null;
            if (interstitialAd != null) {
                ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                String mediationAdapterClassName = responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
                networkName = mediationAdapterClassName;
            }
            mInternalAdListener.reportAdShowFailed(adUnitId, errMessage, placement, null, networkName, null, 0, null, getDuration(mRequestTimestamp));
        }
    }
}
