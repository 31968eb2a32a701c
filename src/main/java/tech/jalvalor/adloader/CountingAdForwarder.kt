/*
 * Forwards AdListener events for one of several loads that share a pending counter and a notified
 * flag. Clicks and impressions pass straight through.
 */
package tech.jalvalor.adloader

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class CountingAdForwarder(
    val pendingLoads: AtomicInteger,
    val notified: AtomicBoolean,
    val listener: CrackleAdListener,
    val context: Context,
    val onImpression: () -> Unit
): AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Without response info, initGam is skipped.
        adError.responseInfo?.let { AdMediationManager.initGam(context, it.toString()) }
        // Every failure counts down, and only the one that reaches 0 with no success notified is
        // reported. Starting from 2, the first failure leaves 1 and stays silent.
        if (pendingLoads.decrementAndGet() == 0 && !notified.get()) {
            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
        }
    }
    override fun onAdImpression() {
        onImpression()
    }
}
