/*
 * Handles the result of one app-open ad load, with no shared counter or loaded flag. A success
 * logs the response info and queues the ad under AdFormat.AO with a CrackleAd holding the
 * configured value. It then hooks paid events and always notifies the listener. A failure logs the
 * response info when there is one and always reports its code and message.
 */
package tech.jalvalor.ads

import tech.jalvalor.s3.ZZS3
import android.content.Context
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenLoadCallback(
        private val context: Context,
        private val value: Double,
        private val adapter: ZZS3,
        private val timeout: Int,
        private val placement: String,
        private val listener: CrackleAdListener,
        private val onPaidEvent: (Double) -> Unit,
) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        AdMediationManager.logResponseInfo(context, ad.responseInfo.toString())
        val ad1 = CrackleAd(value, 0, 0)
        // A timeout of zero or less is replaced by 230, so 0 gives 230 and 45 stays 45; the ad is
        // queued before the listener is notified.
        AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                AdFormat.AO,
                ad,
                timeout.takeIf { it > 0 } ?: 230,
                placement,
                ad1,
                "",
        )
        // Each paid event passes valueMicros divided by one million to onPaidEvent, so 1,200,000
        // micros becomes 1.2.
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            this.reportPaidValue(onPaidEvent)(adValue)
        }
        // Unlike the grouped loaders, every success notifies the listener because this callback
        // stands alone.
        listener.onAdLoaded(value)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdMediationManager.logResponseInfo(context, it.toString()) }

        // Every failure reaches the listener directly, since no sibling requests are tracked.
        listener.onAdFailedToLoad(
                AdsError(
                        adError.code,
                        adError.message
                )
        )
    }

    private fun reportPaidValue(price: (Double) -> Unit) = { adValue: AdValue ->
        price(adValue.valueMicros.toDouble() / 1000000)
    }
}
