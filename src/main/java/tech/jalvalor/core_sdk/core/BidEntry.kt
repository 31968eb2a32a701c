package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.SdkConfigSerializer2
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The bid record of one ad unit (serial name "h6"; app.ads.SdkConfigSerializer2 reads and writes
 * it under the constructor names it passes), kept in MediationConfig.bidEntries. By type and order
 * (Long/Double pairs as BidNotifier counts and sums them): a is the ad unit id, d/e the losses and
 * the last losing eCPM, f/g the wins and their summed eCPM, i the unit's dynamic bid, j the last
 * ad request id the bid moved for, k the pending bid. BidPricing's countA/countB and
 * pendingAdjustment are the serializer's skipped elements b, c and h: kept in memory only.
 */
@Keep
@Serializable(with = SdkConfigSerializer2::class)
data class BidEntry(
    var ampStatus: String,
    var modelSize: Long,
    var modelType: Double,
    var modelLoadingTime: Long,
    var cctName: Double,
    var countryId: Double,
    var cachedPlayer: String,
    var isSDKInited: Double
) {
    /** A new record under the names BidNotifier and BidPricing build it with. */
    constructor(adUnitId: String, loseCount: Long = 0L, loseValue: Double = 0.0, winCount: Long = 0L, winValue: Double = 0.0) :
        this(adUnitId, loseCount, loseValue, winCount, winValue, 0.0, "", 0.0)

    var adUnitId: String by this::ampStatus
    var loseCount: Long by this::modelSize
    var loseValue: Double by this::modelType
    var winCount: Long by this::modelLoadingTime
    var winValue: Double by this::cctName
    var bid: Double by this::countryId
    var lastAdRequestId: String by this::cachedPlayer
    var pendingBid: Double by this::isSDKInited

    /** The dynamic bid as the loaders read it (the unit's price), and the unit id CrackleAdLoader matches as sspName. */
    val price: Double get() = countryId
    val floorPrice: Double get() = countryId
    val ecpm: Double get() = countryId
    val sspName: String get() = ampStatus

    var countA: Long = 0L
    var countB: Long = 0L
    var pendingAdjustment: Double = 0.0

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun writeSelf(self: BidEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.ampStatus)
            output.encodeLongElement(serialDesc, 1, self.modelSize)
            output.encodeDoubleElement(serialDesc, 2, self.modelType)
            output.encodeLongElement(serialDesc, 3, self.modelLoadingTime)
            output.encodeDoubleElement(serialDesc, 4, self.cctName)
            output.encodeDoubleElement(serialDesc, 5, self.countryId)
            output.encodeStringElement(serialDesc, 6, self.cachedPlayer)
            output.encodeDoubleElement(serialDesc, 7, self.isSDKInited)
        }
    }
}
