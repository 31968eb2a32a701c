/*
 * Routes a bid response to banner rendering when the view's isBanner flag is set and to MREC
 * rendering otherwise; the flag is read on each call, not at construction.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

class BannerBidHandler(private val view: CrackleRtbBannerView) : (BidResponse) -> Unit {
    override fun invoke(response: BidResponse) {
        if (view.isBanner.get()) view.postBannerRender(response) else view.postMrecRender(response)
    }
}
