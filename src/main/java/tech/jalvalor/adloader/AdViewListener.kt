package tech.jalvalor.adloader

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import kotlin.jvm.internal.Ref

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Unlike AdLoadListener, every failure goes straight to the listener, with no shared counter.
 */
class AdViewListener(
    private val context: Context,
    private val listener: CrackleAdViewAdListener,
    private val placement: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit
) : AdListener() {

    /**
     * Called when an ad fails to load.
     */
    override fun onAdFailedToLoad(p0: LoadAdError) {
        AdMediationManager.initGam(context, "${p0.responseInfo}")
        listener.onAdFailedToLoad(
            AdsError(p0.code, p0.message)
        )
    }

    /**
     * Called when an ad is clicked.
     */
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    /**
     * Called when an impression is recorded for an ad.
     */
    override fun onAdImpression() {
        // placement is read when the impression happens, so a value set after construction is
        // used. removeImpressedAd runs before onImpression.
        AdMediationManager.removeImpressedAd(placement.element)
        onImpression()
    }
}
