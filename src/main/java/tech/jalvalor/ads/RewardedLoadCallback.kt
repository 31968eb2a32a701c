/*
 * Handles the result of one rewarded ad load that shares a pending counter and a loaded flag with
 * sibling requests. A success logs the response info and queues the ad under AdFormat.R with a
 * CrackleAd holding the configured value. It then attaches the paid-event hook and notifies the
 * listener only for the first success in the group. A failure decrements the counter and reports
 * an error only when all requests have failed.
 */
package tech.jalvalor.ads

import tech.jalvalor.s3.ZZS3
import android.content.Context
import com.google.android.gms.ads.AdValue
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
        private val remaining: AtomicInteger,
        private val loaded: AtomicBoolean,
        private val listener: CrackleAdListener,
        private val context: Context,
        private val value: Double,
        private val adapter: ZZS3,
        private val timeout: Int,
        private val placement: String,
        private val onPaidEvent: (Double) -> Unit,
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedAd) {
        AdMediationManager.logResponseInfo(context, ad.responseInfo.toString())
        val ad1 = CrackleAd(value, 0, 0)
        // A timeout of zero or less is replaced with 230, so -10 gives 230 while 300 stays 300;
        // the ad is queued before any notification.
        AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                AdFormat.R,
                ad,
                timeout.takeIf { it > 0 } ?: 230,
                placement,
                ad1,
                ""
        )
        // Paid values are converted from micros, so 3,000,000 micros arrives at onPaidEvent as
        // 3.0.
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            this.reportPaidValue(onPaidEvent)(adValue)
        }
        // The first success flips the flag and notifies; later successes in the group queue their
        // ads silently.
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(value)
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdMediationManager.logResponseInfo(context, it.toString()) }

        val remaining = remaining.decrementAndGet()

        // With three requests, the third failure reports its code and message only if none of the
        // three loaded; earlier failures never report.
        if (remaining == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(
                    AdsError(
                            adError.code,
                            adError.message
                    )
            )
        }
    }

    /**
     * Produces a function that divides valueMicros by one million before calling price.
     */
    private fun reportPaidValue(price: (Double) -> Unit) = { adValue: AdValue ->
        price(adValue.valueMicros.toDouble() / 1000000)
    }
}
