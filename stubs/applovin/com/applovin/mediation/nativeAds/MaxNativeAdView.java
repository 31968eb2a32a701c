package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* Inflates the binder's layout; a loaded ad's assets go into the views the binder names. */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Activity activity) {
        super(activity);
        this.binder = binder;
        LayoutInflater.from(activity).inflate(binder.layoutId, this, true);
    }

    void render(MaxAd ad, String title, String body, String callToAction, String advertiser, Runnable onClick) {
        setText(binder.titleId, title);
        setText(binder.bodyId, body);
        setText(binder.callToActionId, callToAction);
        setText(binder.advertiserId, advertiser);
        View icon = binder.iconId == 0 ? null : findViewById(binder.iconId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(0x1E, 0x88, 0xE5)));
        }
        View action = binder.callToActionId == 0 ? null : findViewById(binder.callToActionId);
        (action != null ? action : this).setOnClickListener(v -> onClick.run());
    }

    private void setText(int id, String text) {
        View view = id == 0 ? null : findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /** The inflated layout: this view's one child. */
    public View getMainView() {
        return getChildAt(0);
    }

    public ImageView getIconImageView() {
        return binder.iconId == 0 ? null : (ImageView) findViewById(binder.iconId);
    }

    public TextView getTitleTextView() {
        return binder.titleId == 0 ? null : (TextView) findViewById(binder.titleId);
    }

    public TextView getAdvertiserTextView() {
        return binder.advertiserId == 0 ? null : (TextView) findViewById(binder.advertiserId);
    }

    public TextView getBodyTextView() {
        return binder.bodyId == 0 ? null : (TextView) findViewById(binder.bodyId);
    }

    public Button getCallToActionButton() {
        return binder.callToActionId == 0 ? null : (Button) findViewById(binder.callToActionId);
    }
}
