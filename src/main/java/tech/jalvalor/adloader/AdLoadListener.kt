/*
 * Relays Google ad-listener events to a CrackleAdListener for one request in a batch of parallel
 * requests. Each failure decrements the shared loadCount, and failure is reported only when the
 * last pending request fails and no request has loaded. Clicks are passed straight through, and
 * impressions run the supplied callback.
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

class AdLoadListener(
    private val loadCount: AtomicInteger,
    private val isLoaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val onImpression: () -> Unit
) : AdListener() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Response info is passed to initGam only when the error carries one.
        adError.responseInfo?.let { AdMediationManager.initGam(context, it.toString()) }
        // Example: a batch of 3 starts loadCount at 3, and the third failure brings it to 0.
        // Failure is then reported only if isLoaded is still false.
        if (loadCount.decrementAndGet() == 0 && !isLoaded.get()) {
            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
        }

    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdImpression() {
        onImpression()
    }
}
