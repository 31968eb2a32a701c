/*
 * Passes banner-view events from a Google Mobile Ads AdListener to a CrackleAdViewAdListener.
 * Response info is logged on load failure, and each impression clears the ad unit's entry in
 * AdMediationManager before onImpression runs.
 */
package tech.jalvalor.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewListener(
    private val listener: CrackleAdViewAdListener,
    private val context: Context,
    private val adUnitRef: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit
) :
    AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdMediationManager.logResponseInfo(context, it.toString()) }
        listener.onAdFailedToLoad(
            AdsError(
                adError.code,
                adError.message
            )
        )
    }

    override fun onAdImpression() {
        // The ad unit is read from the Ref when the impression happens, so a value stored after
        // construction is the one used.
        AdMediationManager.removeImpressedAd(adUnitRef.element)
        onImpression()
    }
}
