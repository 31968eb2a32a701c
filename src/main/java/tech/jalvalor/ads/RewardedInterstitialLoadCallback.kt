/*
 * Handles the result of one rewarded-interstitial load and reports it to a CrackleAdListener. On
 * success the ad is queued in AdMediationManager with its price, ad unit and timeout. Next it gets
 * a paid-event hook that turns revenue into currency units, and only then is success announced.
 * The counter and loaded flag are shared with other load callbacks: one success is announced at
 * most, and a failure is announced only when every attempt has failed.
 */
package tech.jalvalor.ads

import tech.jalvalor.s3.ZZS3
import android.content.Context
import com.google.android.gms.ads.AdValue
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
    private val counter: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val price: Double,
    private val adapter: ZZS3,
    private val timeout: Int,
    private val adUnit: String,
    private val onRevenue: (Double) -> Unit
) : RewardedInterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: RewardedInterstitialAd) {
        AdMediationManager.initGam(context, interstitialAd.responseInfo.toString())
        val ad = CrackleAd(price, 0, 0)
        // A non-positive timeout falls back to 230
        AdMediationManager.addAdToQueue(
            context.applicationContext,
            adapter.name,
            AdFormat.RI,
            interstitialAd,
            if (timeout <= 0) 230 else timeout,
            adUnit,
            ad,
            ""
        )
        // Every paid event is converted by reportRevenue before it reaches onRevenue.
        interstitialAd.onPaidEventListener =
            OnPaidEventListener { reportRevenue(onRevenue, it) }
        // Only the callback that flips loaded from false to true calls onAdLoaded. Any later load
        // is queued without notice.
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdMediationManager.logResponseInfo(context, it.toString()) }
        // Success never touches counter. Example: starting at 3 with no load, failures leave 2,
        // then 1, and only the third, at 0, reports its error.
        if (counter.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(
                AdsError(
                    adError.code,
                    adError.message
                )
            )
        }
    }

    companion object {
        private fun reportRevenue(onRevenue: (Double) -> Unit, adValue: AdValue) {
            // Dividing the micros by one million gives currency units; for example 750,000 becomes
            // 0.75.
            onRevenue.invoke(adValue.valueMicros.toDouble() / 1000000)
        }
    }
}
