/*
 * Fetches a bid for the ad unit at the given price, decodes the JSON bid response onto the ad, and
 * routes the ad by its markup. VAST markup goes to loadInterstitial on an IO coroutine, and other
 * markup goes to prepareHtmlAd. A missing response reports no-fill, and any exception while
 * decoding or setting up reports an invalid response.
 */
package ads.rtb.tasks

import android.content.Context
import rtb.RtbAdErrors
import rtb.RtbAdStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ErrorLogger
import parsing.JsonProvider
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

internal class InterstitialAdLoader(
    private val context: Context,
    private val ad: CrackleRtbInterstitialAd,
    private val price: Double
) {

    suspend fun load(scope: CoroutineScope) {
        val result = ErrorLogger.fetchBidResponse(context, ad.adUnitId, price, 2, null)
        val raw = result.data
        if (raw == null) {
            ad.listener?.onAdLoadFailed(RtbAdErrors.noFill)
            return
        }
        try {
            val bidResponse: BidResponse? = JsonProvider.json.decodeFromString(BidResponse.serializer(), raw)
            ad.bidResponse = bidResponse
            ad.adm = bidResponse?.adm ?: ""
            // Logging is turned on only when logEnabled equals 1, and a null response turns it
            // off.
            ErrorLogger.logEnabled.set(ad.bidResponse?.logEnabled == 1)
            ad.demandPartner = ad.bidResponse?.demandPartner ?: ""
            val impression = ad.bidResponse?.impressionTracker ?: ""
            ad.impressionTrackerUrl = RtbAdStatistics.buildTracker(impression)
            // This is a plain substring test, so markup such as "<VAST>" without the trailing
            // space takes the HTML path.
            if (ad.adm.contains("<VAST ")) {
                CoroutineScope(Dispatchers.IO).launch {
                    loadInterstitial(ad)
                }
            } else {
                ad.isHtmlAd.set(false)
                ad.prepareHtmlAd()
            }
        } catch (e: Throwable) {
            ad.listener?.onAdLoadFailed(RtbAdErrors.invalidResponse)
        }
    }
}
