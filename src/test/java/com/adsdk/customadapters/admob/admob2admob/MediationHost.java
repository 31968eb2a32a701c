package com.adsdk.customadapters.admob.admob2admob;

import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of one custom-event load, as Google Mobile Ads plays it: the load callback and
 * the ad's event callback. Keeps (and prints) what the adapter reports back.
 */
final class MediationHost implements MediationBannerAdCallback, MediationInterstitialAdCallback,
        MediationRewardedAdCallback, MediationNativeAdCallback {
    final String format;
    final List<String> events = new ArrayList<>();
    /** The adapter's ad, after onSuccess. */
    Object ad;
    /** The adapter's error, after onFailure. */
    AdError error;
    RewardItem reward;

    MediationHost(String format) {
        this.format = format;
    }

    /** The ad unit's server parameters as the host gets them from its mediation setup. */
    static Bundle serverParameters(String placementId) throws Exception {
        Bundle parameters = new Bundle();
        parameters.putString("parameter", new JSONObject().put("placementId", placementId).toString());
        return parameters;
    }

    @SuppressWarnings("unchecked")
    <A, C> MediationAdLoadCallback<A, C> loadCallback() {
        return new MediationAdLoadCallback<A, C>() {
            @Override
            public C onSuccess(A mediationAd) {
                ad = mediationAd;
                report("loaded");
                return (C) MediationHost.this;
            }

            @Override
            public void onFailure(AdError adError) {
                error = adError;
                report("failed " + adError.getCode() + " " + adError.getMessage());
            }
        };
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
    public void onUserEarnedReward(RewardItem rewardItem) {
        reward = rewardItem;
        report("reward " + rewardItem.getAmount() + " " + rewardItem.getType());
    }
}
