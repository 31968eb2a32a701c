package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/* Stand-in for the Inneractive (Fyber Marketplace) SDK (not served by any registry here): only the members the project calls. */
/* Puts a loaded house banner (320x50 dp) into the given view; its impression is reported when it is attached to a window. */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListenerWithImpressionData eventsListener;
    private int widthPx;
    private int heightPx;

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    public void bindView(ViewGroup container) {
        float density = container.getResources().getDisplayMetrics().density;
        widthPx = Math.round(320 * density);
        heightPx = Math.round(50 * density);
        TextView ad = new TextView(container.getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        ad.setOnClickListener(v -> {
            if (eventsListener != null) eventsListener.onAdClicked(spot);
        });
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean impressed;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (impressed || eventsListener == null || spot == null || !spot.isReady()) return;
                impressed = true;
                eventsListener.onAdImpression(spot);
                eventsListener.onAdImpression(spot, new ImpressionData(0.0));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(widthPx, heightPx));
    }

    /** Width of the bound ad, in pixels. */
    public int getAdContentWidth() {
        return widthPx;
    }

    public int getAdContentHeight() {
        return heightPx;
    }
}
