/*
 * Relays banner ad events to a CrackleAdViewAdListener. Clicks pass through unchanged, and a
 * failed load logs any response info before reporting code and message. An impression drops the ad
 * from the mediation manager using the current adUnitId element, then calls onImpression.
 */
package tech.jalvalor.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerViewListener(
        private val listener: CrackleAdViewAdListener,
        private val context: Context,
        private val adUnitId: Ref.ObjectRef<String>,
        private val onImpression: () -> Unit
) : AdListener() {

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
        // The ad is removed from the manager first, then the impression callback runs.
        AdMediationManager.removeImpressedAd(adUnitId.element)
        onImpression()
    }
}
