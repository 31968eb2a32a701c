package queue

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.vast.VastData

/** A bid whose VAST was parsed after its load had timed out, kept for the next full-screen load. */
data class AdQueueEntry(
    val bidResponse: BidResponse?,
    val vastData: VastData?,
    val orderTime: Long,
)
