/*
 * Loads and renders a Google Mobile Ads native ad by trying a list of ad unit ids in order.
 * loadAdInternal sets layers to -1 and calls requestNextAdUnit, which moves to the next id and
 * sends one AdLoader request for it. On failure, adListener reports the error and moves on to the
 * next id until the last one has failed. On success, onNativeAdLoaded keeps the ad, builds a
 * NativeAdView from the ViewBinder layout and reports to mInternalAdListener, which the base class
 * turns into public callbacks. showAd attaches that view to a container, and destroyAd releases
 * both.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsdk.core.AdLog;
import com.adsdk.core.AdRestrictManager;
import com.adsdk.android.ads.events.AdEventUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobNativeAdHelper extends OxNativeAdHelper {

    /**
     * The currently held loaded ad; isReady depends only on this being non-null. onNativeAdLoaded
     * replaces it and destroyAd clears it.
     */
    public NativeAd nativeAd;
    /**
     * Built once for each loaded ad. It stays null when no ViewBinder was set, and showAd then
     * reports "Ad Not Ready" even though isReady is true.
     */
    public NativeAdView nativeAdView;
    /**
     * Attached to each loaded ad in onNativeAdLoaded. Revenue is logged under mShowPlacement,
     * which the base showAd sets when the ad is first attached.
     */
    public final OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            // Despite the variable name, this holds the mediation adapter class name. It falls
            // back to "unknown" when there is no ad or no response info.
            String adapterVersion =
                    nativeAd != null && nativeAd.getResponseInfo() != null ? nativeAd.getResponseInfo().getMediationAdapterClassName() : "unknown";

            AdEventUtil.logAdmobImpressionRevenue(adUnitId, "native", adapterVersion, adValue, mShowPlacement, mTag, mTag);
        }
    };
    /**
     * Shared by every AdLoader that requestNextAdUnit builds, so adUnitId in these callbacks is
     * the id of the latest request.
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            // Every failed id is tracked and sent to reportAdRequest, not only the last one.
            AdEventUtil.trackAdAdapterLoadFailedEvent("native", adUnitId, placement, adError.getMessage(),
                    getDuration(mRequestTimestamp), mTag);

            if (mInternalAdListener != null) {
                // The numeric error code is sent as a string in the second slot, and the base
                // class stores it as mErrorCode.
                mInternalAdListener.reportAdRequest(adUnitId, adError.getCode() + "", adError.getMessage(), placement, getDuration(mRequestTimestamp));
            }

            // With three ids, failures at layers 0 and 1 request the next id. A failure at layers
            // 2 ends the list.
            if (layers < mAdUnitIds.size() - 1) {
                requestNextAdUnit();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The adapter name stays null when no ad is held or the ad has no response info.
            ResponseInfo responseInfo = nativeAd != null ? nativeAd.getResponseInfo() : null;
            String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

            // Fields this SDK does not supply here are passed as null or 0.
            AdEventUtil.trackAdAdapterClickEvent("native", adUnitId, placement,
                    null, adapterName, null, 0, null, 0,
                    mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClick(adUnitId, placement, null, adapterName, null, 0, null, 0);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ResponseInfo responseInfo = nativeAd != null ? nativeAd.getResponseInfo() : null;
            String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

            AdEventUtil.trackAdAdapterImpressionEvent("native", adUnitId, placement,
                    null, adapterName, null, 0, 0, null, 0,
                    mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdImpression(adUnitId, placement, null, adapterName, null, 0, 0, null, 0);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ResponseInfo responseInfo = nativeAd != null ? nativeAd.getResponseInfo() : null;
            String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

            // The close duration counts from mShowingTimestamp, which the base reportAdImpression
            // sets.
            AdEventUtil.trackAdAdapterCloseEvent("native", adUnitId, placement,
                    null, adapterName, null, 0, 0, null, 0, getDuration(mShowingTimestamp),
                    mTag, mTag);
            if (mInternalAdListener != null) {
                mInternalAdListener.reportAdClose(adUnitId, placement, null, adapterName, null, 0, 0, null, 0,
                        getDuration(mShowingTimestamp));
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdOpened();
            }
        }
    };

    public AdmobNativeAdHelper(Activity activity, String placement) {
        super(activity, placement);
    }

    @Override
    public void destroyAd() {
        // Destroys the ad before dropping the reference, so its resources are released and not
        // only unreferenced.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        nativeAdView = null;
        // The base destroyAd runs last; it clears the public listener and marks the helper idle.
        super.destroyAd();
    }

    @Override
    public void hidAd() {
        // Only an attached view is hidden. A later showAd makes it visible again instead of adding
        // it again.
        if (nativeAdView != null && nativeAdView.getParent() != null) {
            nativeAdView.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    public boolean isReady() {
        return nativeAd != null;
    }

    @Override
    public void loadAdInternal(String placement, boolean isReload) {
        // Runs first so that mRequestTimestamp and mTag are fresh before any request is made.
        super.loadAdInternal(placement, isReload);
        //这里开始请求广告，不管有没有重载
        this.placement = placement;
        // Starting at -1 makes the first requestNextAdUnit target index 0, so every load or retry
        // starts again from the first id.
        layers = -1;
        AdLog.logDebug("Request AdmobNativeAdHelper ，" + placement + ", mAdUnitIds : " + mAdUnitIds.toString());
        requestNextAdUnit();
    }

    @Override
    public void showAd(ViewGroup layout) {
        showAd(layout, null);
    }

    /**
     * Needs layers + 1 to be a valid index into mAdUnitIds; adListener checks this before calling
     * again.
     */
    public final void requestNextAdUnit() {
        layers++;
        // True only while the last id is being requested, for example list size 3 with layers 2.
        isAllFailed = !mAdUnitIds.isEmpty() && layers == mAdUnitIds.size() - 1;
        adUnitId = mAdUnitIds.get(layers);
        AdLog.logDebug("Request AdmobNativeAdHelper frequency " + layers + ", id = " + adUnitId);
        // A new loader is built for each id; results go to onNativeAdLoaded and events go to the
        // shared adListener.
        AdLoader adLoader = new AdLoader.Builder(mActivity.getApplicationContext(), adUnitId)
                .forNativeAd(this::onNativeAdLoaded)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        AdRequest.Builder builder = new AdRequest.Builder();
        // The request event is tracked before loadAd is sent.
        trackAdAdapterRequest("native");

        adLoader.loadAd(builder.build());
    }

    @Override
    public void showAd(ViewGroup layout, String showPlacement) {
        // The restriction check comes before any readiness check, so a restricted show never
        // reaches clientInvokingShowAd.
        if (AdRestrictManager.getInstance().isShowRestricted("native")) {
            AdLog.logDebug("show ad Restrict " + adUnitId);
            callShowRestrict();
            return;
        }

        if (nativeAdView == null) {
            clientInvokingShowAd(showPlacement, "Ad Not Ready");
            return;
        }

        if (layout == null) {
            clientInvokingShowAd(showPlacement, "Ad Container Not Found");
            return;
        }

        // A null error records this call as a show attempt that went ahead.
        clientInvokingShowAd(showPlacement, null);

        // A view that is already attached is only made visible again. super.showAd is skipped, so
        // no second showing event is sent and mShowPlacement keeps its earlier value.
        if (nativeAdView.getParent() != null) {
            if (nativeAdView.getVisibility() == View.GONE) {
                nativeAdView.setVisibility(ViewGroup.VISIBLE);
            }
            return;
        }

        // 移除当前 layout 中的其他 View，再显示 nativeAdView
        layout.removeAllViews();

        // A view can have only one parent, so the view is attached here only when the check above
        // found no parent.
        layout.addView(nativeAdView);
        nativeAdView.setVisibility(ViewGroup.VISIBLE);

        // The base class records the show placement and tracks the showing event only after the
        // view is attached.
        super.showAd(layout, showPlacement);
    }

    //自定义显示admob广告的样式
    private void onNativeAdLoaded(NativeAd nativeAd) {
        // Destroys the previous ad only when it is a different instance, so getting the same ad
        // twice does not destroy the live one.
        if (this.nativeAd != null && this.nativeAd != nativeAd) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        // This can be null when no ViewBinder is set; the ad still counts as loaded.
        nativeAdView = createNativeAdView(mActivity.getApplicationContext(), nativeAd);
        nativeAd.setOnPaidEventListener(paidEventListener);

        ResponseInfo responseInfo = nativeAd.getResponseInfo();
        String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

        // Load time is measured from mRequestTimestamp, which covers all ids tried in this load.
        AdEventUtil.trackAdAdapterLoadedEvent("native", adUnitId, placement, getDuration(mRequestTimestamp),
                null, adapterName, null, 0, 0, null,
                0, mTag);
        if (mInternalAdListener != null) {
            mInternalAdListener.reportAdLoaded(adUnitId, placement, getDuration(mRequestTimestamp), null, adapterName, null, 0, 0, null, 0);
        }
    }

    //这里做广告显示加载的样式
    public final NativeAdView createNativeAdView(Context applicationContext, NativeAd nativeAd) {
        // Without a binder there is no layout, so the caller gets null and showAd reports "Ad Not
        // Ready".
        if (mViewBinder == null) {
            return null;
        }
        // The binder's layout is inflated without a parent and then wrapped in a NativeAdView, so
        // the asset views below are looked up inside that wrapper.
        View contentView = ((LayoutInflater) applicationContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(mViewBinder.getLayoutId(), null);
        NativeAdView nativeAdView = new NativeAdView(applicationContext);

        nativeAdView.addView(contentView);

        // 这个title,自定义的。
        TextView titleView = nativeAdView.findViewById(mViewBinder.getTitleId());
        if (titleView != null) {
            titleView.setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(titleView);
        }

        TextView bodyView = nativeAdView.findViewById(mViewBinder.getBodyId());
        if (bodyView != null) {
            bodyView.setText(nativeAd.getBody());
            nativeAdView.setBodyView(bodyView);
        }

        TextView actionView = nativeAdView.findViewById(mViewBinder.getActionId());
        if (actionView != null) {
            actionView.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(actionView);
        }

        TextView advertiserView = nativeAdView.findViewById(mViewBinder.getAdvertiserId());
        if (advertiserView != null) {
            advertiserView.setText(nativeAd.getAdvertiser());
            nativeAdView.setAdvertiserView(advertiserView);
        }

        ImageView iconView = nativeAdView.findViewById(mViewBinder.getIconId());
        if (iconView != null) {
            // The icon view is registered even when the ad has no icon; it then keeps whatever the
            // layout already shows.
            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            nativeAdView.setIconView(iconView);
        }

        // The media slot can be any view; toMediaView swaps in a real MediaView when it is not
        // one.
        MediaView mediaView = toMediaView(nativeAdView.findViewById(mViewBinder.getMediaId()));
        if (mediaView != null) {
            nativeAdView.setMediaView(mediaView);
        }

        // This is called last, after all asset views are registered on the wrapper.
        nativeAdView.setNativeAd(nativeAd);


        return nativeAdView;
    }

    /**
     * Returns null for null and returns a MediaView as it is. Any other view becomes a
     * placeholder: a new MediaView is added right after it in the same parent with the same layout
     * params. The placeholder must already have a ViewGroup parent.
     */
    public static MediaView toMediaView(View view) {
        if (view == null) {
            return null;
        }

        if (view instanceof MediaView) {
            return (MediaView) view;
        }

        Context context = view.getContext();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        MediaView mediaView = new MediaView(context.getApplicationContext());

        ViewGroup parent = (ViewGroup) view.getParent();
        int indexOfChild = parent.indexOfChild(view);
        // INVISIBLE, unlike GONE, keeps the placeholder's space in the layout.
        view.setVisibility(View.INVISIBLE);
        parent.addView(mediaView, indexOfChild + 1, layoutParams);

        return mediaView;
    }
}
