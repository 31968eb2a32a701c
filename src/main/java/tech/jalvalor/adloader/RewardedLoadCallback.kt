/*
 * Handles one rewarded ad load among several that share a pending counter and a notified flag. A
 * loaded ad is queued with AdMediationManager under its price, placement and expiry, and its paid
 * events go to onRevenue. The listener gets at most one success, and it gets a failure only when
 * every load in the group has failed.
 */
package tech.jalvalor.adloader

import tech.jalvalor.s14.ZZS14
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedLoadCallback(
    val context: Context,
    val pendingLoads: AtomicInteger,
    val notified: AtomicBoolean,
    val listener: CrackleAdListener,
    val price: Double,
    val adapter: ZZS14,
    val expiry: Int,
    val placement: String,
    val onRevenue: (Double) -> Unit
): RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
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
        // Micros are turned into whole units, so 750_000 gives 0.75.
        ad.onPaidEventListener = OnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1_000_000) }
        // Only the first success flips notified and reaches the listener, while later ones stay
        // queued.
        if (notified.compareAndSet(false, true)) listener.onAdLoaded(price)
    }
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AdMediationManager.initGam(context, adError.responseInfo.toString())
        // The count falls only on failure, so the error is reported only when the last pending
        // load fails and none has succeeded.
        if (pendingLoads.decrementAndGet() == 0 && !notified.get()) {
            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
        }
    }
}
