/*
 * Handles the result of one app-open ad load. A loaded ad is reported to AdMediationManager,
 * queued with its price and placement, and given a revenue hook, and then the listener is told. A
 * failure is passed on as an AdsError that carries the SDK's code and message.
 */
package tech.jalvalor.adloader

import tech.jalvalor.s14.ZZS14
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenLoadCallback(
    val context: Context,
    val price: Double,
    val adapter: ZZS14,
    val expiry: Int,
    val placement: String,
    val listener: CrackleAdListener,
    val onRevenue: (Double) -> Unit
): AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        AdMediationManager.initGam(context, ad.responseInfo.toString())
        AdMediationManager.addAdToQueue(
            context.applicationContext,
            adapter.name,
            AdFormat.AO,
            ad,
            if (expiry > 0) expiry else 230,
            placement,
            CrackleAd(price, 0, 0),
            "",
        )
        // Paid values arrive in micros and are passed on in whole units, so 1_250_000 becomes
        // 1.25.
        ad.onPaidEventListener = OnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1_000_000) }
        // The listener is told only after the ad is queued and its revenue hook is attached.
        listener.onAdLoaded(price)
    }
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        AdMediationManager.initGam(context, loadAdError.responseInfo.toString())
        listener.onAdFailedToLoad(AdsError(loadAdError.code, loadAdError.message))
    }
}
