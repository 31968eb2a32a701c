package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdServing;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the project calls. */
/* A house native ad whose assets name its ad unit. */
public class NativeAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo = AdServing.responseInfo();
    private OnPaidEventListener onPaidEventListener;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Title of " + adUnitId;
    }

    public String getBody() {
        return "Body of " + adUnitId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return image(new ColorDrawable(Color.rgb(0x43, 0xA0, 0x47)), "icon");
    }

    /** One 1200x628 main image. */
    public List<Image> getImages() {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(1200);
        drawable.setIntrinsicHeight(628);
        drawable.getPaint().setColor(Color.rgb(0x1E, 0x88, 0xE5));
        return Collections.singletonList(image(drawable, "image"));
    }

    public String getAdvertiser() {
        return "Advertiser of " + adUnitId;
    }

    /** A house ad sells nothing in a store and has no rating: null, as for such ads. */
    public Double getStarRating() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Bundle getExtras() {
        return new Bundle();
    }

    public AdChoicesInfo getAdChoicesInfo() {
        return new AdChoicesInfo("AdChoices", Collections.emptyList());
    }

    private Image image(Drawable drawable, String name) {
        Uri uri = new Uri.Builder().scheme("house-ad").appendPath(adUnitId).appendPath(name).build();
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public double getScale() {
                return 1.0;
            }
        };
    }

    public MediaContent getMediaContent() {
        Drawable mainImage = getImages().get(0).getDrawable();
        return new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public Drawable getMainImage() {
                return mainImage;
            }
        };
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Recorded by NativeAdView when the ad is shown in it. */
    void recordImpression() {
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(AdServing.houseAdValue());
        }
    }

    public void destroy() {
        onPaidEventListener = null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    /** The AdChoices label: its text and images. */
    public static class AdChoicesInfo {
        private final CharSequence text;
        private final List<Image> images;

        AdChoicesInfo(CharSequence text, List<Image> images) {
            this.text = text;
            this.images = images;
        }

        public CharSequence getText() {
            return text;
        }

        public List<Image> getImages() {
            return images;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
