package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* A banner: loads the house campaign into itself (a solid panel with its title) and logs the
   impression once it is attached to a window. */
public class MBBannerView extends FrameLayout {
    private String placementId;
    private String unitId;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null, false);
    }

    public void loadFromBid(String token) {
        load(token, true);
    }

    private void load(String token, boolean bidding) {
        Serving.post(() -> {
            String error = Serving.check(placementId, unitId, token, bidding);
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onLoadFailed(new MBridgeIds(placementId, unitId), error);
                return;
            }
            removeAllViews();
            TextView title = new TextView(getContext());
            title.setText(new Campaign(unitId).getAppName());
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            title.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(new MBridgeIds(placementId, unitId));
                }
            });
            loaded = true;
            listener.onLoadSuccessed(new MBridgeIds(placementId, unitId));
            if (isAttachedToWindow()) {
                logImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            logImpression();
        }
    }

    private void logImpression() {
        if (!impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLogImpression(new MBridgeIds(placementId, unitId));
        }
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}
