/*
 * Gets load results for a banner that shares counter and loaded with other loaders, and passes on
 * clicks and impressions. It only reads loaded and never sets it, so from here a successful load
 * leaves the shared state as it is.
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

class BannerLoadListener(
    private val counter: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val onImpression: () -> Unit
) :
    AdListener() {
    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdMediationManager.logResponseInfo(context, it.toString()) }
        // An error reaches the listener only from the failure that brings counter to 0 while
        // loaded is still false. Example: from 1, one failure gives 0 and is reported unless a
        // load has already set the flag.
        if (counter.decrementAndGet() == 0 && !loaded.get()) {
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
