package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

// Callback that does nothing with the loaded bid response.
object BidResponseIgnorer : (BidResponse) -> Unit {
    /**
     * Fits where a (BidResponse) -> Unit is required but the response needs no handling.
     */
    override fun invoke(response: BidResponse) = Unit
}
