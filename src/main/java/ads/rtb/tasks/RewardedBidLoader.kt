/*
 * Fetches a rewarded-ad bid and decodes the bid JSON. It copies the markup, demand partner and
 * impression URL onto the ad. VAST markup then goes to RewardedAdVastLoader on a new coroutine,
 * and any other markup goes to the ad's direct-display path. A null payload reports NO_FILL to the
 * listener; anything thrown while decoding or preparing reports INTERNAL_ERROR.
 */
package ads.rtb.tasks

import android.content.Context
import rtb.RtbAdErrors as AdError
import rtb.RtbAdStatistics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ErrorLogger
import parsing.JsonProvider as JsonConfig
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

class RewardedBidLoader(
    private val context: Context,
    private val ad: CrackleRtbRewardedAd,
    private val floorPrice: Double
) {
    suspend fun load() {
        // The 3 and null are passed as given; the result's data carries the raw bid JSON, or null
        // when there is no bid.
        val result = ErrorLogger.fetchBid(
            context,
            ad.adUnitId,
            floorPrice,
            3,
            null
        )
        val payload = result.data as String?
        if (payload != null) {
            try {
                ad.bidResponse = JsonConfig.json.decodeFromString(BidResponse.serializer(), payload)
                ad.adMarkup = ad.bidResponse?.adm ?: ""
                // Logging is switched on only when a response decoded and its logEnabled field is
                // exactly 1; any other value switches it off, and because the flag lives on
                // ErrorLogger the latest bid decides it for later calls.
                ErrorLogger.logEnabled.set(ad.bidResponse != null && ad.bidResponse?.logEnabled == 1)
                ad.demandPartner = ad.bidResponse?.demandPartner ?: ""
                ad.impressionUrl = RtbAdStatistics.parse(ad.bidResponse?.impressionTracker ?: "")
                // VAST markup goes through the VAST loader, anything else is shown directly
                if (ad.adMarkup.startsWith("<VAST ")) {
                    // The VAST loader runs in its own scope, so load returns before it completes
                    // and anything it throws is not caught by the catch below.
                    CoroutineScope(Dispatchers.IO).launch {
                        with(RewardedAdVastLoader(ad)) { load() }
                    }
                } else {
                    // isStaticAd is cleared before prepareDirectAd runs.
                    ad.isStaticAd.set(false)
                    ad.prepareDirectAd()
                }
            } catch (t: Throwable) {
                ad.listener?.onAdLoadFailed(AdError.INTERNAL_ERROR)
            }
        } else {
            ad.listener?.onAdLoadFailed(AdError.NO_FILL)
        }
    }
}
