/*
 * Loads an interstitial with InterstitialAd.load and connects it to mediation callbacks in two
 * stages. First, loadAd checks the placement, and the anonymous load callback either stores the ad
 * and the per-ad callback returned by onSuccess or reports the failure. Then showAd attaches a
 * FullScreenContentCallback that forwards open, impression, click, close and show-failure events
 * to that per-ad callback. It shows the ad only if one is loaded and the given context is an
 * Activity. Dismissal or a failed show clears the stored ad, so a later showAd only logs until
 * another load succeeds.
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

class AdmobInterstitialAdapter(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    private val context: Context
        get() = adConfiguration.context
    private val placementID
        get() = adConfiguration.getPlacementId()

    /**
     * A successful load sets this, and a load failure, dismissal or failed show clears it. showAd
     * shows only while it is non-null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * This is null before a successful load, so any event forwarded before then is dropped.
     */
    private var interstitialCallback: MediationInterstitialAdCallback? = null

    fun loadAd() {

        // A null or empty placement fails with code 101 without calling the SDK.
        if (TextUtils.isEmpty(placementID)) {
            val error = buildAdError(101, "Failed to load interstitial ad from " +
                    "Admob. Missing or invalid Placement ID.")
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        val adRequest = AdRequest.Builder().build()
        // The result arrives later on one of the two overrides below, and loadAd returns at once.
        InterstitialAd.load(
            context, placementID, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("AdmobMediationAdapter", adError.toString())
                    // A failed reload also drops any ad loaded earlier, so showAd will not show
                    // it.
                    interstitialAd = null
                    adLoadCallback.onFailure(adError)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d("AdmobMediationAdapter", "Ad was loaded.")
                    interstitialAd = ad
                    interstitialCallback = adLoadCallback.onSuccess(this@AdmobInterstitialAdapter)
                }
            })
    }

    /**
     * The context parameter shadows the property, so the Activity check below tests the caller's
     * context, not the configuration's.
     */
    override fun showAd(context: Context) {
        interstitialAd?.let {
            // The callback is attached before show so that open and impression events are caught.
            // Each call replaces the previous one.
            it.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("AdmobMediationAdapter", "Ad dismissed fullscreen content.")
                    // Clearing the ad on dismissal stops the same ad from being shown again.
                    interstitialAd = null
                    interstitialCallback?.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.e("AdmobMediationAdapter", "Ad failed to show fullscreen content.")
                    interstitialAd = null
                    interstitialCallback?.onAdFailedToShow(adError)
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                    interstitialCallback?.reportAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("AdmobMediationAdapter", "Ad showed fullscreen content.")
                    interstitialCallback?.onAdOpened()
                }

                override fun onAdClicked() {
                    // Called when ad is clicked.
                    Log.d("AdmobMediationAdapter", "Ad was clicked.")
                    interstitialCallback?.reportAdClicked()
                }
            }
        }
        // If no ad is loaded, or the context is not an Activity, nothing is shown and the
        // mediation callback is not notified.
        if (interstitialAd != null && context is Activity) {
            interstitialAd?.show(context)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }
}
