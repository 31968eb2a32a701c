/*
 * Passes an AdListener's click, load-failure and impression events on to a
 * CrackleAdViewAdListener, with AdMediationManager calls on failure and impression.
 */
package tech.jalvalor.adloader

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class AdViewEventListener(
    val context: Context,
    val listener: CrackleAdViewAdListener,
    val impressionKey: Ref.ObjectRef<String>,
    val onImpression: () -> Unit,
): AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdMediationManager.initGam(context, adError.responseInfo.toString())
        listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
    }
    override fun onAdImpression() {
        // The manager drops the key first, and only then does the onImpression callback run.
        AdMediationManager.removeImpressedAd(impressionKey.element)
        onImpression()
    }
}
