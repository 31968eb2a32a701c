/*
 * Handles one of several parallel interstitial loads that share a pending counter and a notified
 * flag. Each loaded ad is queued with AdMediationManager and given a revenue hook. The listener
 * hears of success at most once, and of failure only after every load has failed.
 */
package tech.jalvalor.adloader

import tech.jalvalor.s14.ZZS14
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class CountingInterstitialLoadCallback(
    val pendingLoads: AtomicInteger,
    val notified: AtomicBoolean,
    val listener: CrackleAdListener,
    val context: Context,
    val price: Double,
    val adapter: ZZS14,
    val expiry: Int,
    val placement: String,
    val onRevenue: (Double) -> Unit
): AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        AdMediationManager.initGam(context, ad.responseInfo.toString())
        AdMediationManager.addAdToQueue(
            context.applicationContext,
            adapter.name,
            AdFormat.R,
            ad,
            if (expiry > 0) expiry else 230,
            placement,
            CrackleAd(price, 0, 0),
            "",
        )
        // Revenue is converted from micros, so 500_000 gives 0.5.
        ad.onPaidEventListener = OnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1_000_000) }
        // Only the first loaded ad in the group calls onAdLoaded, while later ones are still
        // queued.
        if (notified.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdMediationManager.initGam(context, it.toString()) }
        // Success does not decrement the counter, so this reports only when the last outstanding
        // load fails and none succeeded, using that last error.
        if (pendingLoads.decrementAndGet() == 0 && !notified.get()) {
            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
        }
    }
}
