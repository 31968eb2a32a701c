/*
 * Converts config slots into AdConfig2 entries and queues them in BidManager2.pendingBids, the
 * same list that addBidToCache in AdPolicy adds to.
 */
package app.ads

import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.ConfigWrapper

// Adds every slot that names an SSP to the pending bids as a server-side bid.
internal fun ConfigWrapper.cacheBids() {
    BidManager2.pendingBids.addAll(
        slots
            .filter { it.sspName.isNotEmpty() }
            .map {
                AdConfig2(
                    it.price, it.expiresAt, it.id, it.payload, it.adUnitId,
                    true, it.sspName,
                )
            }
    )
}
