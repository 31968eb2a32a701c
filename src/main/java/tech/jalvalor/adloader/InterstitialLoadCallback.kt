/*
 * Handles one interstitial load out of a group that shares a pending counter and a notified flag.
 * On success the ad is queued, its paid events feed onRevenue, and the first success in the group
 * alone reaches the listener. On failure the group counts down, and the listener is told only when
 * nothing is left and nothing succeeded.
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

class InterstitialLoadCallback(
    val context: Context,
    val pendingLoads: AtomicInteger,
    val notified: AtomicBoolean,
    val listener: CrackleAdListener,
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
            AdFormat.I,
            ad,
            if (expiry > 0) expiry else 230,
            placement,
            CrackleAd(price, 0, 0),
            "",
        )
        // valueMicros is divided by a million, so 2_000_000 gives 2.0.
        ad.onPaidEventListener = OnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1_000_000) }
        // compareAndSet flips the flag once, so a second loaded ad is queued but not announced.
        if (notified.compareAndSet(false, true)) listener.onAdLoaded(price)
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdMediationManager.initGam(context, adError.responseInfo.toString())
        // Starting from 2, one failure leaves 1 with no report, and a second failure reports its
        // error unless a load already succeeded.
        if (pendingLoads.decrementAndGet() == 0 && !notified.get()) {
            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
        }
    }
}
