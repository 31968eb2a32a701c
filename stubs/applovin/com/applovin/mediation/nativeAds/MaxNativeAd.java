package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAdFormat;

import java.util.List;

/* Stand-in for the AppLovin MAX SDK (not served by any registry here): only the members the project calls. */
/* A native ad a network adapter hands to MAX: its assets, set through the builder. */
public class MaxNativeAd {
    private final Builder builder;

    public MaxNativeAd(Builder builder) {
        this.builder = builder;
    }

    public String getTitle() {
        return builder.title;
    }

    public View getMediaView() {
        return builder.mediaView;
    }

    /** MAX calls this once the ad's views are rendered; the network adapter registers them. */
    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        return false;
    }

    public static class MaxNativeAdImage {
        private final Drawable drawable;
        private final Uri uri;

        public MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
            this.uri = null;
        }

        public MaxNativeAdImage(Uri uri) {
            this.drawable = null;
            this.uri = uri;
        }
    }

    public static class Builder {
        private MaxAdFormat adFormat;
        private String title;
        private String advertiser;
        private String body;
        private String callToAction;
        private MaxNativeAdImage icon;
        private MaxNativeAdImage mainImage;
        private View mediaView;
        private View optionsView;
        private Double starRating;

        public Builder setAdFormat(MaxAdFormat adFormat) { this.adFormat = adFormat; return this; }

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder setAdvertiser(String advertiser) { this.advertiser = advertiser; return this; }

        public Builder setBody(String body) { this.body = body; return this; }

        public Builder setCallToAction(String callToAction) { this.callToAction = callToAction; return this; }

        public Builder setIcon(MaxNativeAdImage icon) { this.icon = icon; return this; }

        public Builder setMainImage(MaxNativeAdImage mainImage) { this.mainImage = mainImage; return this; }

        public Builder setMediaView(View mediaView) { this.mediaView = mediaView; return this; }

        public Builder setOptionsView(View optionsView) { this.optionsView = optionsView; return this; }

        public Builder setStarRating(Double starRating) { this.starRating = starRating; return this; }
    }
}
