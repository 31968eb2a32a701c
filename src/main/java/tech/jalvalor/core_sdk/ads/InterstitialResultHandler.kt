/*
 * Resumes an interstitial load at a given SSP instance once ad data is available, combining values
 * captured at construction with fields read from that data.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import app.ads.SspFloorPrice
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2 as AdConfig
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * The pair couples a list of SSP floor prices with an optional error. Only the list is forwarded,
 * together with the ssp instance and the position fields sspIndex, absoluteIndex and
 * totalLoadAttempt.
 */
internal class InterstitialResultHandler(private val pair: Pair<List<SspFloorPrice>, AdsError?>, private val ssp: SSP,
                                        private val context: Context, private val core: AdUnitInfo, private val responseId: String,
                                        private val listener: CrackleAdListener, private val ecpm: Double, private val isBidding: Boolean,
                                        private val callback: () -> Unit, private val priority: Int, private val index: Int, private val sspIndex: Int,
                                        private val entryPoint: Boolean,
                                        private val absoluteIndex: String, private val totalLoadAttempt: Int, private val config: SequenceOverrides) : (AdConfig) -> Unit {
    override fun invoke(data: AdConfig) {
        // The label and price are read from data and passed separately, followed by data itself,
        // the floor-price list and a fixed true flag.
        CrackleInterstitialAd.loadFromSspInstance(ssp, context, core, responseId, listener, ecpm, isBidding, callback, priority, index, sspIndex,
            entryPoint, absoluteIndex, totalLoadAttempt, config, data.label, data.price, data, pair.first, true)
    }
}
