/*
 * Holds the state of an ad-view load while it waits for a config. Once an AdConfig2 arrives, it
 * continues the SSP sequence through CrackleAdView.adLoader.tryLoadSsp.
 */
package ads.loader

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class AdViewLoadCallback(val context: Context, val sspList: List<AdFormat>, val adRequest: AdUnitInfo, val adUnitId: String, val listener: CrackleAdViewAdListener?, val price: Double, val showOnLoad: Boolean, val loadedFlag: AtomicBoolean, val onLoaded: () -> Unit, val onRetry: () -> Unit, val priority: Int, val attempt: Int, val adError: AdsError, val retryCount: Int) : Function1<AdConfig2, Unit> {
    /** Continues loading the ad view with the received config. */
    override fun invoke(adConfig: AdConfig2) {
        // Every stored field is passed through unchanged. Only adConfig comes from the caller, and
        // a fixed true sits between adConfig and the stored adError.
        CrackleAdView.adLoader.loadFromSspMap(this.context, this.sspList, this.adRequest, this.adUnitId, this.listener, this.price, this.showOnLoad, this.loadedFlag, this.onLoaded, this.onRetry, this.priority, this.attempt, adConfig, true, this.adError, this.retryCount)
    }
}
