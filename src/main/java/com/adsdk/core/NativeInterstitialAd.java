/*
 * Loads one AppLovin MAX native ad into a fixed interstitial layout and shows it by handing the ad
 * and its view to OxNativeInterstitialActivity. load() builds a MaxNativeAdLoader, posts a
 * remote-config timeout on handler and waits for nativeAdListener. That listener stores the ad,
 * cancels the timeout and tells loadListener; if it does not answer in time, the timeout reports a
 * failure instead. onAdError reports an impression and opens the activity, and trackClose and
 * onAdClosed later record and release the ad. Each stage also sends tracking events through
 * AdEventUtil and, when present, reportListener.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.android.ads.config.OxRemoteConfigHelper;
import com.adsdk.android.ads.events.AdEventUtil;
import com.adsdk.android.ads.interstitial.max.OxNativeInterstitialActivity;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.prilaren.core.R;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NativeInterstitialAd extends AdEventHandler {


    public final Activity activity;
    public final String slotId;
    /**
     * Holds only the load timeout, so each removeCallbacksAndMessages(null) here cancels that
     * timeout. Built with new Handler(), so it posts to the looper of the thread that constructs
     * this object.
     */
    public final Handler handler = new Handler();

    public final AbstractAdListener reportListener;
    /**
     * Raw map whose entries are read and written as String keys and values by applyExtraParameters
     * and onAdEvent.
     */
    public final HashMap extraParams;


    public BaseAdListener loadListener;
    public MaxNativeAdLoader nativeAdLoader;
    public MaxAd nativeAd;
    public final ViewBinder viewBinder;
    public View adView;
    /**
     * Set only by onAdError, so click and close reports sent before it still carry null.
     */
    public String placementId;
    /**
     * Set in load() just before the request, so every elapsedSince(requestTime) measures load
     * latency from that point.
     */
    public long requestTime;
    public long showTime;



    /**
     * Revenue callback from the loader; it forwards placementId together with the load and show
     * timestamps held in AdEventHandler fields.
     */
    private void logImpressionRevenue(MaxAd ad) {
        AdEventUtil.logMaxImpressionRevenue(ad,placementId,loadTimestamp,showTimestamp);
    }
    /**
     * Fills its own fields and fields declared in AdEventHandler; the timeoutMill argument is
     * stored in loadTimestamp, which every tracking call below passes on. The view binder always
     * points at the built-in native interstitial layout and its view ids.
     */
    public NativeInterstitialAd(String adUnitId, Activity activity, String slotId, int creativeId, HashMap extraParams, AbstractAdListener reportListener, long timeoutMill, String adSource) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.slotId = slotId;
        this.creativeId = creativeId;
        this.extraParams = extraParams;
        this.reportListener = reportListener;
        this.loadTimestamp = timeoutMill;
        this.creativeIdValue = "interstitial";
        this.adSource = adSource;
        this.viewBinder = new ViewBinder.Builder()
                .setLayoutId(R.layout.layout_native_interstitial_applovin)
                .setMediaId(R.id.flMedia)
                .setIconId(R.id.ivIcon)
                .setTitleId(R.id.tvTitle)
                .setBodyId(R.id.tvDesc)
                .setActionId(R.id.btnCreative)
                .setOptionViewId(R.id.rlLogo)
                .build();

    }


    /**
     * Shared by every loader this object creates; its callbacks read and overwrite the outer
     * fields directly, so they always act on the latest request.
     */
    public final MaxNativeAdListener nativeAdListener = new MaxNativeAdListener() {
        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
            super.onNativeAdLoaded(nativeAdView, ad);
            maxAd = ad;
            adCreativeId = ad.getCreativeId();
            networkName = ad.getNetworkName();
            revenue = ad.getRevenue();

            // On a reload, the previously held ad is destroyed through the current loader before
            // nativeAd and adView are overwritten.
            if (nativeAdLoader != null && nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
            }
            nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            nativeAd = ad;
            adView = nativeAdView;

            // Cancels the pending timeout so onLoadTimeout cannot report a failure after this
            // success.
            handler.removeCallbacksAndMessages(null);

            if (loadListener != null) {
                loadListener.onAdLoaded(NativeInterstitialAd.this);
            }
            AdLog.logDebugWithTag("OxNativeInterstitialAd", "Request onAdLoaded");
            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall!= null ? waterfall.getName() : null;
            AdLog.logDebugWithTag("OxNativeInterstitialAd", "Request onAdLoaded, waterfallName == " + waterfallName);
            // A count and latency of -1 mean MAX returned no waterfall info for this ad.
            int networkCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall!= null ? waterfall.getLatencyMillis() : -1;


            AdEventUtil.trackAdAdapterLoadedEvent("interstitial", adUnitId, slotId, elapsedSince(requestTime), null,
                    networkName, waterfallName, networkCount, latencyMillis,
                    adCreativeId, ad.getRevenue(),loadTimestamp);

            if (reportListener != null){
                reportListener.reportAdLoaded(adUnitId, slotId, elapsedSince(requestTime), null,
                        networkName, waterfallName, networkCount, latencyMillis,
                        adCreativeId, ad.getRevenue());
            }

        }

        @Override
        public void onNativeAdLoadFailed(final String adUnitId, MaxError error) {
            super.onNativeAdLoadFailed(adUnitId, error);
            AdLog.logDebugWithTag("OxNativeInterstitialAd", "Request onAdLoadFailed " + error.getMessage() + adUnitId);
            // If the timeout already fired, loadListener receives a second outcome here; when the
            // load comes through TaskQueue, its ResultGuard acts only on the first.
            handler.removeCallbacksAndMessages(null);

            if (loadListener != null) {
                loadListener.onAdFailed(NativeInterstitialAd.this, error.getMessage());
            }


            AdEventUtil.trackAdAdapterLoadFailedEvent("interstitial", adUnitId, slotId, error.getMessage(), elapsedSince(requestTime),loadTimestamp);
            if(reportListener != null){
                // The failure goes out through reportAdRequest, with the MAX error code turned
                // into text.
                reportListener.reportAdRequest(adUnitId,""+error.getCode(),error.getMessage(),slotId,elapsedSince(requestTime));
            }

        }

        @Override
        public void onNativeAdClicked(final MaxAd ad) {
            super.onNativeAdClicked(ad);

            MaxAdWaterfallInfo waterfall = ad.getWaterfall();
            String waterfallName = waterfall != null? waterfall.getName() : null;
            int networkCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;

             AdEventUtil.trackAdAdapterClickEvent("interstitial", adUnitId, slotId, null,
                    ad.getNetworkName(), waterfallName, networkCount, ad.getCreativeId(), ad.getRevenue(),loadTimestamp,showTimestamp);


             if (reportListener != null){
                 // The listener receives placementId, which only onAdError sets, while the
                 // AdEventUtil event above receives slotId.
                 reportListener.reportAdClick(adUnitId, placementId, null,
                         ad.getNetworkName(), waterfallName, networkCount, ad.getCreativeId(), ad.getRevenue());
             }
        }
    };

    /**
     * Requires a non-null extraParams whose keys and values are Strings; any other entry type
     * fails with a ClassCastException when read. load() calls this before loadAd so the parameters
     * apply to the request.
     */
    public void applyExtraParameters(MaxNativeAdLoader adLoader) {

        if (extraParams.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, String>> entries = extraParams.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            adLoader.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Milliseconds since startTime on the wall clock.
     */
    public long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }




    /**
     * Copies each id from the ViewBinder into MAX's binder; MAX fills the returned template view
     * when it is passed to loadAd(adView).
     */
    public final MaxNativeAdView createAdView() {

        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(viewBinder.getLayoutId())
                .setTitleTextViewId(viewBinder.getTitleId())
                .setBodyTextViewId(viewBinder.getBodyId())
                .setIconImageViewId(viewBinder.getIconId())
                .setMediaContentViewGroupId(viewBinder.getMediaId())
                .setCallToActionButtonId(viewBinder.getActionId())
                .setAdvertiserTextViewId(viewBinder.getAdvertiserId())
                .setOptionsContentViewGroupId(viewBinder.getOptionViewId())
                .build();

        return new MaxNativeAdView(binder, activity);
    }

    // Fails the load if no result arrives within the remote-config timeout
    public final void scheduleTimeout() {
        // A zero or negative remote timeout turns the timeout off entirely.
        if (OxRemoteConfigHelper.getTimeoutMill() <= 0) {
            return;
        }
        // Clears any timeout posted earlier so at most one is pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> onLoadTimeout(), OxRemoteConfigHelper.getTimeoutMill());
    }

    @Override
    public void load(BaseAdListener loadListener) {
        AdEventUtil.trackAdAdapterRequestEvent("interstitial",adUnitId, slotId,creativeId,loadTimestamp);
        this.loadListener = loadListener;
        // Each call creates a new loader; the listener, the revenue callback and the extras are
        // attached before loadAd so no callback of this request is missed.
        nativeAdLoader = new MaxNativeAdLoader(adUnitId);
        applyExtraParameters(nativeAdLoader);
        nativeAdLoader.setNativeAdListener(nativeAdListener);
        nativeAdLoader.setRevenueListener(ad -> logImpressionRevenue(ad));


        if (!TextUtils.isEmpty(slotId)) {
            // The placement is set only when slotId is non-empty.
            nativeAdLoader.setPlacement(slotId);
        }

        requestTime = System.currentTimeMillis();
        AdLog.logDebug("Request MaxInterstitialAdHelper " + adUnitId + ", Layers" + creativeId);
        if (viewBinder == null) {
            init(activity);
            nativeAdLoader.loadAd();
            scheduleTimeout();
        } else {
            // The template view must exist before loadAd(adView), and the timeout starts only
            // after the request is sent.
            MaxNativeAdView adView = createAdView();
            init(activity);
            nativeAdLoader.loadAd(adView);
            scheduleTimeout();
        }
    }

    @Override
    public boolean isValid() {
        // True from the first successful load until onAdClosed clears nativeAd.
        return nativeAd != null;
    }


    /**
     * Passes this object and the loaded view to the activity through static setters before
     * starting it; any throwable, including one from startActivity, is only logged.
     */
    public final void launchActivity(Activity activity) {
        try {
            Intent intent = new Intent(activity, OxNativeInterstitialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            OxNativeInterstitialActivity.setInterstitialAd(this);
            OxNativeInterstitialActivity.setNativeAdView(adView);
            startActivitySafely(activity,intent);
        } catch (Throwable e) {
            AdLog.logDebug(e.getMessage());
        }
    }
    @Override
    public void onAdClosed() {
            // A destroy failure is only logged, so the fields below are still cleared.
            if (nativeAdLoader != null && nativeAd != null) {
                try {
                    nativeAdLoader.destroy(nativeAd);
                } catch (Exception e) {
                    AdLog.logDebugWithTag("OxNativeInterstitialAd", e.getMessage());
                }
            }
            nativeAdLoader = null;
            nativeAd = null;
            adView = null;
            handler.removeCallbacksAndMessages(null);
            // After this, trackClose finds maxAd null and sends empty values, so trackClose must
            // run first to report the real ad.
            maxAd = null;
    }

    @Override
    public void onAdError(String placementId) {
        // Stores placementId for later click and close reports and sends an impression built from
        // nativeAd. The activity is launched even when there is no reportListener or no ad.
        this.placementId = placementId;
        if (reportListener != null && nativeAd != null){
            MaxAdWaterfallInfo waterfall = nativeAd.getWaterfall();
            String waterfallName = waterfall != null? waterfall.getName() : null;
            int networkCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall!= null ? waterfall.getLatencyMillis() : -1;
            reportListener.reportAdImpression(adUnitId,placementId,null,nativeAd.getNetworkName(),waterfallName,networkCount,latencyMillis,nativeAd.getCreativeId(),nativeAd.getRevenue());
        }
        launchActivity(activity);
    }

    @Override
    public void onAdShown() {
        // Reports through reportAdLoaded, using the ad held in maxAd and the latency since
        // requestTime.
        if (reportListener != null && maxAd != null){
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null? waterfall.getName() : null;
            int networkCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall!= null ? waterfall.getLatencyMillis() : -1;

            reportListener.reportAdLoaded(adUnitId,slotId,elapsedSince(requestTime),null,maxAd.getNetworkName(),waterfallName,networkCount,latencyMillis,maxAd.getCreativeId(),maxAd.getRevenue());
        }
    }

    @Override
    public void onAdEvent(String eventName, String key) {
        // Applies the pair to the current loader and also keeps it in extraParams so later loaders
        // get it through applyExtraParameters.
        if(nativeAdLoader != null){
            nativeAdLoader.setExtraParameter(eventName,key);
        }
        extraParams.put(eventName, key);
    }

    private void onLoadTimeout() {
        AdLog.logDebugWithTag("OxNativeInterstitialAd", "Request onAdLoadFailed Adapter request timeout");
        if (loadListener != null) {
            // With creativeId 3 the message is "3_Floor_Timeout"; the MAX request itself is not
            // cancelled, so its own result can still arrive later.
            loadListener.onAdFailed(NativeInterstitialAd.this, creativeId + "_Floor_Timeout");
        }
    }

    public void trackClose() {

        if(maxAd != null){
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null? waterfall.getName() : null;
            int networkCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall!= null ? waterfall.getLatencyMillis() : -1;
            AdEventUtil.trackAdAdapterCloseEvent("interstitial",adUnitId,slotId,null,maxAd.getNetworkName(),waterfallName,networkCount,
                    latencyMillis,maxAd.getCreativeId(),maxAd.getRevenue(),elapsedSince(showTime),loadTimestamp,showTimestamp);
        }else {
            // Without an ad, the close event still goes out, with empty strings and zeros.
            AdEventUtil.trackAdAdapterCloseEvent("interstitial",adUnitId,slotId,null,"","",0,
                    0,"",0.0,elapsedSince(showTime),loadTimestamp,showTimestamp);
        }


        if (reportListener != null && maxAd != null){
            MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
            String waterfallName = waterfall != null? waterfall.getName() : null;
            int networkCount = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
            long latencyMillis = waterfall!= null ? waterfall.getLatencyMillis() : -1;
            reportListener.reportAdClose(adUnitId,placementId,null,maxAd.getNetworkName(),waterfallName,networkCount,latencyMillis,maxAd.getCreativeId(),maxAd.getRevenue(),elapsedSince(showTime));
        }
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        // Writes a log line first, then starts the activity; a null intent returns without
        // starting anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


}
