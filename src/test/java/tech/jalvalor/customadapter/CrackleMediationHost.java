package tech.jalvalor.customadapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

/**
 * The host's side of one custom-event load, as Google Mobile Ads plays it for the Crackle adapter:
 * the load callback and the ad's event callback. Keeps (and prints) what the adapter reports.
 */
public final class CrackleMediationHost implements MediationBannerAdCallback, MediationInterstitialAdCallback,
        MediationRewardedAdCallback, MediationNativeAdCallback, MediationAppOpenAdCallback {
    final String format;
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** The adapter's ad after onSuccess, its error after onFailure. */
    volatile Object ad;
    volatile AdError error;

    CrackleMediationHost(String format) {
        this.format = format;
    }

    /** The ad unit's server parameter as the host's mediation setup holds it. */
    static Bundle serverParameters(String adUnitId) throws Exception {
        return serverParameters(adUnitId, "us");
    }

    /** The same for an ad unit set up for another country. */
    static Bundle serverParameters(String adUnitId, String country) throws Exception {
        Bundle parameters = new Bundle();
        parameters.putString("parameter", new JSONObject().put("ad_unit_id", adUnitId).put("country", country)
                .put("fp", "100").put("adaptive", "").toString());
        return parameters;
    }

    @SuppressWarnings("unchecked")
    <A, C> MediationAdLoadCallback<A, C> loadCallback() {
        return new MediationAdLoadCallback<A, C>() {
            @Override
            public C onSuccess(A mediationAd) {
                ad = mediationAd;
                // A banner: the view the host shows, and what it shows.
                View view = mediationAd instanceof MediationBannerAd ? ((MediationBannerAd) mediationAd).getView() : null;
                report(view == null ? "loaded" : "loaded " + view.getClass().getSimpleName() + " showing \"" + shows(view) + "\"");
                return (C) CrackleMediationHost.this;
            }

            @Override
            public void onFailure(AdError adError) {
                error = adError;
                report("failed " + adError.getCode() + " " + adError.getMessage() + " (" + adError.getDomain() + ")");
            }
        };
    }

    /** What a view shows: the texts it holds, depth first. */
    public static String shows(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = shows(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) texts.append(texts.length() == 0 ? "" : " / ").append(text);
        }
        return texts.toString();
    }

    private void report(String event) {
        events.add(event);
        System.out.println("[host] " + format + ": " + event);
    }

    @Override
    public void reportAdImpression() {
        report("impression");
    }

    @Override
    public void reportAdClicked() {
        report("clicked");
    }

    @Override
    public void onAdOpened() {
        report("opened");
    }

    @Override
    public void onAdClosed() {
        report("closed");
    }

    @Override
    public void onAdFailedToShow(AdError adError) {
        report("show failed " + adError.getMessage());
    }

    @Override
    public void onVideoComplete() {
        report("video complete");
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        report("reward " + rewardItem.getAmount() + " " + rewardItem.getType());
    }
}
