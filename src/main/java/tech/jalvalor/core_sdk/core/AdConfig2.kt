package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * Every field has a default, so AdConfig2() yields a disabled config with price 0.0.
 */
@Keep
data class AdConfig2(
    val price: Double = 0.0,
    val expiryTime: Long = 0L,
    val name: String = "",
    val extras: Any = "",
    val adUnitId: String = "",
    val enabled: Boolean = false,
    val label: String = ""
) {
    /** The fields under the names the bid code reads: the bidding SSP's name and the expiry time. */
    val sspName: String get() = name
    val expiresAt: Long get() = expiryTime

    /** enabled, which BidCacheHelper sets for the bids the server sends (server-side bids). */
    val isFromServerSide: Boolean get() = enabled

    /** The in-app bid's price as the floor BidPricing asks the SSPs to beat. */
    val bidFloor: Double get() = price
}
