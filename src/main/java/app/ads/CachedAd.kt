/*
 * Holds one cached ad together with its ssp, unit info, request id and an expiry time in epoch
 * milliseconds; AdKeyBuilder filters these by type, placement, eCpm and expiry.
 */
package app.ads

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.SequenceOverrides

data class CachedAd(
    val ssp: String,
    val adUnitInfo: AdUnitInfo,
    val ad: Any,
    val expiryTime: Long,
    val crackleAd: CrackleAd,
    val inHouseInfo: SequenceOverrides?,
    val adRequestId: String
) {
    override fun toString(): String =
        "CacheAd(ssp=$ssp, adUnitInfo=$adUnitInfo, ad=$ad, expiryTime=$expiryTime, crackleAd=$crackleAd, inHouseInfo=$inHouseInfo, adRequestId=$adRequestId)"

    /** The fields under the names AdCache and the loaders read. */
    val sspName: String get() = ssp
    val adObject: Any get() = ad
    val expiresAt: Long get() = expiryTime

    /** The ad under AdMediationManager's names: the SSP as adType, the ad's loader, the request id as impression key. */
    val adLoader: CrackleAd get() = crackleAd
    val impressionKey: String get() = adRequestId

    /** The form AdMediationManager.addAdToQueue builds it in; the win entry's value is the in-house ad. */
    constructor(
        adType: String,
        adUnit: AdUnitInfo,
        uiData: Any,
        expirationTime: Long,
        adLoader: CrackleAd,
        winPurMap: Map.Entry<*, SequenceOverrides>?,
        impressionKey: String
    ) : this(adType, adUnit, uiData, expirationTime, adLoader, winPurMap?.value, impressionKey)
}

/**
 * The ad itself while it is still within its expiry time, else null: a full-screen holder
 * refreshes its ad with this before each load, readiness check, show and notice.
 */
fun CachedAd?.validOrNull(): CachedAd? = this?.takeIf { it.expiryTime > System.currentTimeMillis() }
