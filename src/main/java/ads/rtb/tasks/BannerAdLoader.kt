/*
 * Fetches a bid for a banner view, decodes it, copies its fields onto the view and hands the
 * decoded response to the callback. The fetch result is stored on the view before anything is
 * checked. A null payload reports NO_DATA, and any exception while decoding or applying the
 * response reports UNKNOWN_ERROR instead of propagating.
 */
package ads.rtb.tasks

import parsing.JsonProvider as UiUtils
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import network.ErrorLogger
import rtb.RtbAdErrors as AdLoadError
import rtb.RtbAdStatistics

class BannerAdLoader(
    private val view: CrackleRtbBannerView,
    private val callback: (BidResponse) -> Unit,
) {
    suspend fun load() {
        view.response = ErrorLogger.fetch(
            view.getContext(),
            view.adUnit,
            view.floorPrice,
            1,
            view.adSizes
        )
        val unpackedData = view.response.data as String?

        if (unpackedData == null) {
            view.listener?.onAdLoadFailed(AdLoadError.NO_DATA)
            return
        }

        runCatching {
            val bidResponse = UiUtils.json.decodeFromString(BidResponse.serializer(), unpackedData)
            ErrorLogger.logEnabled.set(bidResponse.logEnabled == 1)
            view.creativeUrl = bidResponse.adm
            // VAST markup is not treated as a plain banner
            if (view.creativeUrl.contains("<VAST ")) {
                view.isBanner.set(false)
            } else {
                view.isBanner.set(true)
            }
            // The callback runs before adId and sessionId are set, so it sees the view without
            // them; if it throws, both stay unset and UNKNOWN_ERROR is reported.
            callback(bidResponse)
            view.adId = RtbAdStatistics.extractId(bidResponse.impressionTracker)
            view.sessionId = bidResponse.demandPartner
        }.onFailure {
            view.listener?.onAdLoadFailed(AdLoadError.UNKNOWN_ERROR)
        }
    }
}
