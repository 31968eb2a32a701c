/*
 * Fetches a native-ad bid and decodes the bid JSON. It copies the markup, price, trackers,
 * viewability URL and demand partner onto the ad before calling prepareAd. A missing context or
 * payload reports NO_FILL, and anything thrown while decoding or preparing reports INTERNAL_ERROR.
 */
package ads.rtb.tasks

import rtb.RtbAdErrors as AdError
import rtb.RtbAdStatistics
import kotlinx.coroutines.CoroutineScope
import network.ErrorLogger
import parsing.JsonProvider as JsonConfig
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbNative
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

class NativeBidLoader(private val ad: CrackleRtbNative) {
    /**
     * Declared as a CoroutineScope extension, so callers must invoke it inside a scope, though the
     * receiver itself is not used here.
     */
    suspend fun CoroutineScope.load() {
        // A null context skips the fetch entirely, leaving result null and ending in NO_FILL.
        val result = ad.context?.let { ErrorLogger.fetchBid(it, ad.adUnitId, ad.floorPrice, 4, null) }
        val payload = result?.data as String?
        if (payload == null) {
            ad.listener?.onAdLoadFailed(AdError.NO_FILL)
            return
        }
        runCatching {
            ad.bidResponse = JsonConfig.json.decodeFromString(BidResponse.serializer(), payload)
            ad.adMarkup = ad.bidResponse?.adm ?: ""
            // A response without a price sets 0.0.
            ad.price = ad.bidResponse?.price ?: 0.0
            ad.impressionTracker = ad.bidResponse?.impressionTracker
            ad.clickTracker = ad.bidResponse?.clickTracker
            ad.viewabilityUrl = ad.bidResponse?.viewabilityUrl
            ad.impressionUrl = RtbAdStatistics.parse(ad.bidResponse?.impressionTracker ?: "")
            ad.demandPartner = ad.bidResponse?.demandPartner ?: ""
            ErrorLogger.logEnabled.set(ad.bidResponse != null && ad.bidResponse?.logEnabled == 1)
            ad.prepareAd()
        }.onFailure {
            ad.listener?.onAdLoadFailed(AdError.INTERNAL_ERROR)
        }
    }
}
