/*
 * Forwards clicks and impressions of a fullscreen ad unchanged and coordinates load failures with
 * sibling requests through a shared counter and loaded flag. Each failure logs any response info
 * and decrements the counter. Only the failure that brings the counter to zero reports an error,
 * and only if no request has loaded.
 */
package tech.jalvalor.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class FullscreenAdListener(
        private val remaining: AtomicInteger,
        private val loaded: AtomicBoolean,
        private val listener: CrackleAdListener,
        private val context: Context,
        private val onImpression: () -> Unit
) : AdListener() {

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdMediationManager.logResponseInfo(context, it.toString()) }

        val remaining = remaining.decrementAndGet()

        // With two requests where both fail, the second failure reaches zero and reports its own
        // code and message; if either loaded, nothing is reported.
        if (remaining == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(
                    AdsError(
                            adError.code,
                            adError.message
                    )
            )
        }
    }

    override fun onAdImpression() {
        onImpression()
    }
}
