/*
 * Serves a mediation request for a native ad by loading one from AdMob and handing it back through
 * the mediation callbacks. loadAd checks the placement ID, builds an AdLoader and fires a default
 * request. A loaded ad is wrapped in NativeAdMapper2 and passed to loadCallback.onSuccess, which
 * returns the callback stored in nativeAdCallback. The AdLoader listener then forwards impressions
 * and clicks to that stored callback. A load failure goes to loadCallback.onFailure.
 */
package com.adsdk.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdmobNativeAdapter : UnifiedNativeAdMapper {
    private val configuration: MediationNativeAdConfiguration
    private val loadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    /**
     * Stays null until onSuccess returns, so it is only set once an ad has loaded.
     */
    private var nativeAdCallback: MediationNativeAdCallback? = null

    constructor(
        configuration: MediationNativeAdConfiguration,
        loadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        this.configuration = configuration
        this.loadCallback = loadCallback
    }

    fun getAppContext(): Context {
        return configuration.getContext()
    }

    /**
     * Read from the configuration on each access, not cached.
     */
    val placementId: String
        get() = configuration.getPlacementId()

    fun loadAd() {
        // An empty or null placement reports error code 101 and returns without sending any
        // request.
        if (TextUtils.isEmpty(placementId)) {
            val error =
                buildAdError(101, "Failed to load interstitial ad from Admob. Missing or invalid Placement ID.")
            Log.e(
                "AdmobMediationAdapter", error.toString()
            )
            loadCallback.onFailure(error)
            return
        }
        val builder =
            AdLoader.Builder(getAppContext(), placementId)
                .forNativeAd { nativeAd -> onNativeAdLoaded(nativeAd) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("AdmobMediationAdapter", loadAdError.toString())
                    // The AdMob error is passed on unchanged as the mediation failure.
                    loadCallback.onFailure(loadAdError)
                }

                override fun onAdImpression() {
                    Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                    // An impression or click that arrives before onSuccess has returned a callback
                    // is logged but not reported.
                    if (nativeAdCallback != null) {
                        nativeAdCallback!!.reportAdImpression()
                    }
                }

                override fun onAdClicked() {
                    Log.d("AdmobMediationAdapter", "Ad was clicked")
                    if (nativeAdCallback != null) {
                        nativeAdCallback!!.reportAdClicked()
                    }
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .build()
            )
            .build()
        // A plain request with no extra targeting or extras.
        val adRequest = AdRequest.Builder().build()
        builder.loadAd(adRequest)
    }

    /**
     * Tiếp nhận quảng cáo gốc và thực thi logic để chuyển đổi nó thành một quảng cáo có thể hiển thị trong ứng dụng.
     * @param ad tiếp nhận quảng cáo gốc để chuyển đổi.
     */
    private fun onNativeAdLoaded(ad: NativeAd) {
        Log.d("AdmobMediationAdapter", "Ad was loaded.")

        val nativeAdMapper: UnifiedNativeAdMapper = NativeAdMapper2(ad, getAppContext())
        // Keeps the callback that onSuccess returns so the listener in loadAd can report
        // impressions and clicks for this ad.
        nativeAdCallback = loadCallback.onSuccess(nativeAdMapper)
    }
}
