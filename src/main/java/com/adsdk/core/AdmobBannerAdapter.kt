/*
 * Wraps a Google Mobile Ads AdView as a mediation banner. The class is its own AdListener, so the
 * view's load, click and impression events come back to the overrides below. A successful load
 * passes this object to the load callback and keeps the per-ad callback it returns, which then
 * gets click and impression reports. A missing placement or a failed load goes to onFailure
 * instead. getView returns the same view whether or not loading has finished.
 */
package com.adsdk.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

/**
 * Loads Admob banner ads for the mediation adapter.
 */
class AdmobBannerAdapter(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : AdListener(), MediationBannerAd {

    private val context: Context
        get() = adConfiguration.context
    private val placementID
        get() = adConfiguration.getPlacementId()

    // Add a listener for ad events such as ad load, impression, click, etc.
    private val adView = AdView(context).apply {
        // The unit ID is fixed here at construction, and loadAd reads placementID again only to
        // check it.
        adUnitId = placementID
        setAdSize(adConfiguration.adSize)
        // This link is how onAdLoaded, onAdFailedToLoad, onAdClicked and onAdImpression get called
        // for this view.
        adListener = this@AdmobBannerAdapter
    }
    /**
     * This stays null until onAdLoaded, so the safe calls drop clicks or impressions that come
     * before a successful load.
     */
    private var adCallback: MediationBannerAdCallback? = null

    fun loadAd() {

        // TextUtils.isEmpty treats null and "" alike, so either one fails with code 101 and never
        // reaches the SDK.
        if (TextUtils.isEmpty(placementID)) {
            val error = buildAdError(101, "Failed to load banner ad from Admob. " +
                    "Missing or invalid Placement ID.")
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        // Start loading the ad from the Admob SDK. When the ad is loaded
        // onAdLoaded() is called, otherwise onAdFailedToLoad() will be called.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun getView(): View {
        return adView
    }

    override fun onAdClicked() {
        Log.d("AdmobMediationAdapter", "Ad was clicked.")
        adCallback?.reportAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.d("AdmobMediationAdapter", adError.toString())
        // The SDK error is forwarded unchanged, and adCallback stays null.
        adLoadCallback.onFailure(adError)
    }

    override fun onAdImpression() {
        Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
        adCallback?.reportAdImpression()
    }

    override fun onAdLoaded() {
        Log.d("AdmobMediationAdapter", "Ad was loaded.")
        // The returned callback is kept because it is the only route for later click and
        // impression reports.
        adCallback = adLoadCallback.onSuccess(this)
    }
}
