/*
 * Loads a rewarded ad with RewardedAd.load and connects it to mediation callbacks in two stages.
 * First, loadAd checks the placement, and the anonymous load callback either stores the ad and the
 * per-ad callback returned by onSuccess or reports the failure. Then showAd attaches a
 * FullScreenContentCallback that forwards open, impression, click, close and show-failure events
 * to that per-ad callback. It shows the ad only if one is loaded and the given context is an
 * Activity. The reward listener passed to show forwards earned rewards to the same callback.
 * Dismissal or a failed show clears the stored ad, so a later showAd only logs until another load
 * succeeds.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedAdapter(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    private val context: Context
        get() = adConfiguration.context
    private val placementID
        get() = adConfiguration.getPlacementId()

    /**
     * A successful load sets this, and a load failure, dismissal or failed show clears it. showAd
     * shows only while it is non-null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * This is null before a successful load, so events and rewards forwarded before then are
     * dropped.
     */
    private var rewardedCallback: MediationRewardedAdCallback? = null

    fun loadAd() {

        // A null or empty placement fails with code 101 without calling the SDK.
        if (TextUtils.isEmpty(placementID)) {
            val error = buildAdError(101, "Failed to load interstitial ad from " +
                    "Admob. Missing or invalid Placement ID.")
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        // Start loading the ad from the Admob SDK. When the ad is loaded
        // onAdLoaded() is called, otherwise onAdFailedToLoad() will be called.
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context, placementID, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                Log.d("AdmobMediationAdapter", "Ad was loaded.")
                rewardedAd = ad
                // The returned callback is the only route for the full-screen events and the
                // reward reported during showAd.
                rewardedCallback = adLoadCallback.onSuccess(this@AdmobRewardedAdapter)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("AdmobMediationAdapter", adError.toString())
                // A failed reload also drops any ad loaded earlier, so showAd will not show it.
                rewardedAd = null
                adLoadCallback.onFailure(adError)
            }
        })
    }

    /**
     * The context parameter shadows the property, so the Activity check below tests the caller's
     * context.
     */
    override fun showAd(context: Context) {
        rewardedAd?.let {
            // The callback is attached before show so that open and impression events are caught.
            // Each call replaces the previous one.
            it.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("AdmobMediationAdapter", "Ad dismissed fullscreen content.")
                    // Clearing the ad on dismissal stops the same ad from being shown again.
                    rewardedAd = null
                    rewardedCallback?.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.e("AdmobMediationAdapter", "Ad failed to show fullscreen content.")
                    rewardedAd = null
                    rewardedCallback?.onAdFailedToShow(adError)
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                    rewardedCallback?.reportAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("AdmobMediationAdapter", "Ad showed fullscreen content.")
                    rewardedCallback?.onAdOpened()
                }

                override fun onAdClicked() {
                    // Called when ad is clicked.
                    Log.d("AdmobMediationAdapter", "Ad was clicked.")
                    rewardedCallback?.reportAdClicked()
                }
            }
        }
        // If no ad is loaded, or the context is not an Activity, nothing is shown and the
        // mediation callback is not notified.
        if (rewardedAd != null && context is Activity) {
            // The trailing lambda is the reward listener. Its argument, the earned reward item, is
            // passed straight to onUserEarnedReward.
            rewardedAd?.show(context) {
                Log.d("AdmobMediationAdapter", "User earned reward.")
                rewardedCallback?.onUserEarnedReward(it)
            }
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }
}
