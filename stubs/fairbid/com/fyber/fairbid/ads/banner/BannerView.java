package com.fyber.fairbid.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fyber.a_2;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.inneractive.sdk.config.IAConfigManager;

import java.util.UUID;

/*
 * Stand-in for Fyber FairBid (not served by any registry here): only the members the project
 * calls. A load serves a house banner (paying 0.001 per impression, a 1.00 CPM) on the main
 * thread, failing when the SDK is not started, no placement is named or the view is destroyed;
 * the impression is reported when the loaded banner is attached to a window.
 */
public class BannerView extends FrameLayout {
    private final String placementId;
    private BannerListener listener;
    private ImpressionData impressionData;
    private boolean destroyed;
    private boolean impressed;

    public BannerView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /** The loaded banner's impression data; null before a load. */
    public ImpressionData getImpressionData() {
        return impressionData;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRequestStart(placementId, UUID.randomUUID().toString());
            BannerError error = destroyed ? new BannerError(BannerError.Failure.DESTROYED, "destroyed")
                    : !a_2.isStarted() ? new BannerError(BannerError.Failure.NOT_STARTED, "FairBid not started")
                    : placementId == null || placementId.isEmpty()
                    ? new BannerError(BannerError.Failure.NO_PLACEMENT, "no placement") : null;
            if (error != null) {
                Log.i("FairBid", "banner " + placementId + ": " + error.getErrorMessage());
                if (listener != null) listener.onError(placementId, error);
                return;
            }
            IAConfigManager.addSpot(placementId);
            impressionData = new ImpressionData(placementId, 0.001);
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
            ad.setOnClickListener(v -> {
                if (listener != null) listener.onClick(placementId);
            });
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Log.i("FairBid", "banner " + placementId + " loaded");
            if (listener != null) listener.onLoad(placementId);
            if (isAttachedToWindow()) impression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impressionData != null) impression();
    }

    private void impression() {
        if (impressed || destroyed) return;
        impressed = true;
        if (listener != null) listener.onShow(placementId, impressionData);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        new Handler(Looper.getMainLooper()).post(this::removeAllViews);
    }
}
