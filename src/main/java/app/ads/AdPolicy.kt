/*
 * Helpers that decide whether an AdConfig2 bid is cached, counted as valid, or replaced, based on
 * its SSP name and expiry.
 */
package app.ads

import tech.jalvalor.core_sdk.core.AdConfig2

// Caches a server-side bid unless it came from the given SSP.
internal fun AdConfig2.addBidToCache(sspName: String) {
    try {
        if (this.sspName != sspName && isFromServerSide) BidManager2.pendingBids.add(this)
    }catch (e:Throwable){
        ErrorLogger.sendErrorLog(e.stackTraceToString(), "ADD_BID_TO_CACHE_EXCEPTION")
    }
}

/**
 * A bid is valid when it has an SSP name and its expiry, in epoch milliseconds, is still in the
 * future.
 */
internal fun AdConfig2.isBidValid(): Boolean {
    return sspName.isNotEmpty() && expiresAt>System.currentTimeMillis()
}

/**
 * Returns the same bid when the SSP names differ; otherwise returns a default AdConfig2.
 */
internal fun AdConfig2.clearBidIfSspMatches(sspName: String): AdConfig2 {
    return takeIf { it.sspName != sspName } ?: AdConfig2()
}

/**
 * The same checks under the names, and in the call form (bid first), that the ad classes and
 * loaders use: the one-argument names ask whether the bid is valid, the two-argument ones give
 * the bid unless it came from that SSP.
 */
internal object AdPolicy {
    fun isPolicyEnabled(bid: AdConfig2) = bid.isBidValid()
    fun isMediationAllowed(bid: AdConfig2) = bid.isBidValid()
    fun isAllowed(bid: AdConfig2) = bid.isBidValid()
    fun hasBid(bid: AdConfig2) = bid.isBidValid()
    fun allowsFallback(bid: AdConfig2) = bid.isBidValid()
    fun isEligible(bid: AdConfig2) = bid.isBidValid()

    fun addBidToCache(bid: AdConfig2, sspName: String) = bid.addBidToCache(sspName)

    fun clearBidIfSspMatches(bid: AdConfig2, sspName: String) = bid.clearBidIfSspMatches(sspName)
    fun nextIndex(bid: AdConfig2, sspName: String) = bid.clearBidIfSspMatches(sspName)
    fun nextConfig(bid: AdConfig2, sspName: String) = bid.clearBidIfSspMatches(sspName)
    fun fallbackFor(bid: AdConfig2, sspName: String) = bid.clearBidIfSspMatches(sspName)
    fun fallbackConfig(bid: AdConfig2, sspName: String) = bid.clearBidIfSspMatches(sspName)
    fun excludeSsp(bid: AdConfig2, sspName: String) = bid.clearBidIfSspMatches(sspName)
    fun update(bid: AdConfig2, sspName: String) = bid.clearBidIfSspMatches(sspName)
}
