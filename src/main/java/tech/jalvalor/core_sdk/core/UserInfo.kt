package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.CopyOnWriteList
import kotlinx.serialization.Serializable

/**
 * The per-unit bid records the SDK keeps between starts (ConfigRepository's "user_info"): a holds
 * one BidEntry per ad unit, with its wins, losses and dynamic bid.
 */
@Keep
@Serializable
data class UserInfo(val a: CopyOnWriteList<BidEntry> = CopyOnWriteList()) {
    /** When the bid records were last reset (epoch ms); isRefreshDue counts its interval from it. */
    var lastUpdated: Long = 0L

    /** The records under the names the bid code and the loaders read. */
    val bidEntries: CopyOnWriteList<BidEntry> get() = a
    val mapping: CopyOnWriteList<BidEntry> get() = a
    val entries: CopyOnWriteList<BidEntry> get() = a
    val adUnits: CopyOnWriteList<BidEntry> get() = a
    val adUnitPrices: CopyOnWriteList<BidEntry> get() = a
    val sspFloors: CopyOnWriteList<BidEntry> get() = a
    val adConfig: UserInfo get() = this
    val bidData: UserInfo get() = this
    val settings: UserInfo get() = this
    val floorSettings: UserInfo get() = this
}

/** AdCache's name for the same records. */
typealias MediationConfig = UserInfo
