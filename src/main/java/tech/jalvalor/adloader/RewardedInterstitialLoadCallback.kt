/*
 * Handles the result of one rewarded interstitial request in a batch that shares loadCount and
 * isLoaded. On success, the ad is queued in AdMediationManager with its ecpm and placement. A
 * paid-event hook is also attached, and only the first success reports onAdLoaded. On failure,
 * loadCount is decremented, and failure is reported only once the last request fails with nothing
 * loaded.
 */
package tech.jalvalor.adloader

import tech.jalvalor.s14.ZZS14
import android.content.Context

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedInterstitialLoadCallback(
    private val context: Context,
    private val loadCount: AtomicInteger,
    private val isLoaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val ecpm: Double,
    private val adapter: ZZS14,
    private val priority: Int,
    private val placement: String,
    private val onPaidEvent: (Double) -> Unit
) : RewardedInterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        // Response info is passed to initGam before queueing, on every success.
        AdMediationManager.initGam(context, ad.responseInfo.toString())

        val crackleAd = CrackleAd(ecpm, 0, 0)
        // A priority of zero or less falls back to 230. Later successes are still queued after the
        // batch has already reported.
        AdMediationManager.addAdToQueue(
            context.applicationContext,
            adapter.name,
            AdFormat.RI,
            ad,
            if (priority > 0) priority else 230,
            placement,
            crackleAd,
            ""
        )

        // Example: 250000 micros become 0.25 passed to onPaidEvent.
        ad.onPaidEventListener = OnPaidEventListener { value ->
            // valueMicros is in millionths of the currency unit
            onPaidEvent(value.valueMicros.toDouble() / 1000000)
        }

        // Success leaves loadCount unchanged. compareAndSet gives exactly one onAdLoaded per
        // batch.
        if (isLoaded.compareAndSet(false, true)) {
            listener.onAdLoaded(ecpm)
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Unlike the interstitial callback, this calls initGam even when responseInfo is null, and
        // it then receives the text "null".
        AdMediationManager.initGam(context, "${adError.responseInfo}")
        // Example: loadCount 2 drops to 1 on the first failure, so nothing is reported until the
        // second failure brings it to 0 with isLoaded still false.
        if (loadCount.decrementAndGet() == 0 && !isLoaded.get()) {
            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
        }
    }
}
