/*
 * Passes each ad load outcome to BidManager2.completeBidding, sharing the bids list and pending
 * counter with the caller.
 */
package app.ads

import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdLoadCallback

/**
 * Callback implementation for bid loading
 */
internal class BidLoadCallback(
    private val bids: ArrayList<AdConfig2>,
    private val pending: Ref.IntRef,
    private val onFailure: (AdsError) -> Unit,
    private val onReady: (AdConfig2) -> Unit
) : AdLoadCallback {

    override fun onAdError(adsError: AdsError) {
        // On error, the shared pending count drops before completion is checked.
        pending.element--
        BidManager2.completeBidding(pending, onFailure, bids, onReady, adsError)
    }

    override fun onAdReady(crackleInAppBid: AdConfig2) {
        // A ready bid joins the shared list before completion is checked.
        bids.add(crackleInAppBid)
        BidManager2.completeBidding(pending, onFailure, bids, onReady, AdErrors.internalError)
    }
}
