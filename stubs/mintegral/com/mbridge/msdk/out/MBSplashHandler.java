package com.mbridge.msdk.out;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* A splash (app-open) ad: loads the house campaign, shows it as a panel in the given group, and
   dismisses it again, calling the show listener in the real order. */
public class MBSplashHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;
    private String token;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        load(null, false);
    }

    public void preLoadByToken(String token) {
        load(token, true);
    }

    private void load(String token, boolean bidding) {
        Serving.post(() -> {
            String error = Serving.check(ids.getPlacementId(), ids.getUnitId(), token, bidding);
            if (error == null) {
                ready = true;
                this.token = token;
            }
            if (loadListener != null) {
                if (error != null) {
                    loadListener.onLoadFailed(ids, error, 1);
                } else {
                    loadListener.onLoadSuccessed(ids, 1);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isReady(String token) {
        return ready && token != null && token.equals(this.token);
    }

    public void show(ViewGroup group) {
        show(group, token);
    }

    public void show(ViewGroup group, String token) {
        boolean canShow = isReady() && (this.token == null || this.token.equals(token));
        ready = false;
        Serving.post(() -> {
            MBSplashShowListener listener = showListener;
            if (!canShow) {
                if (listener != null) {
                    listener.onShowFailed(ids, "splash ad is not ready");
                }
                return;
            }
            TextView panel = new TextView(group.getContext());
            panel.setText(new Campaign(ids.getUnitId()).getAppName());
            panel.setTextColor(Color.WHITE);
            panel.setBackgroundColor(Color.rgb(0x5E, 0x35, 0xB1));
            group.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onShowSuccessed(ids);
                listener.onAdTick(ids, 0);
            }
            group.removeView(panel);
            if (listener != null) {
                listener.onDismiss(ids, 2);
            }
        });
    }
}
