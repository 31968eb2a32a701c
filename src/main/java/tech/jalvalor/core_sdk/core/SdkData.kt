package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.CopyOnWriteList
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The SDK's own stored state (ConfigRepository's "sdk_data_info"): a holds the ad-unit statistics
 * of each day (AdUnitSaveJob sends the days before today), b the app id they are reported for,
 * c the SDK version that last stored a config, d the user id (made once, then kept), e when the
 * statistics were last sent (epoch ms).
 */
@Keep
@Serializable
data class SdkData(
    var a: CopyOnWriteList<BannerInfo> = CopyOnWriteList(),
    var b: String = "",
    var c: String = "",
    val d: String = UUID.randomUUID().toString(),
    var e: Long = 0L
) {
    /** The fields under the names SdkInitializer, AdUnitSaveJob and the reporters read. */
    var entries: CopyOnWriteList<BannerInfo>
        get() = a
        set(value) { a = value }
    val adUnits: CopyOnWriteList<BannerInfo> get() = a
    var appId: String
        get() = b
        set(value) { b = value }
    val sdkVersion: String get() = c
    val userProfile: String get() = d
    val userId: String get() = d
    var lastTimestamp: Long
        get() = e
        set(value) { e = value }
}

/**
 * The ad-unit statistics of one day (serial name "d2"): a is the day (dd-MM-yyyy, UTC), b one
 * AdUnitData per ad unit, c whether they were sent.
 */
@Keep
@Serializable
data class BannerInfo(val a: String = "", val b: CopyOnWriteList<AdUnitData> = CopyOnWriteList(), var c: Boolean = false) {
    /** The day under the name SdkInitializer reads. */
    val sspName: String get() = a

    /** The day and its units under the names BidPricing reads (AdEventTracker.records). */
    val date: String get() = a
    val entries: CopyOnWriteList<AdUnitData> get() = b
}

/**
 * One ad unit's statistics of a day (serial name "d3"): a is the unit id the trackers report, c its
 * counts, g its statistics per SSP.
 */
@Keep
@Serializable
data class AdUnitData(
    val a: String = "",
    val c: AdUnitCounters = AdUnitCounters(),
    val g: CopyOnWriteList<NetworkConfig> = CopyOnWriteList()
) {
    /** The fields under the names BidPricing reads. */
    val key: String get() = a
    val payload: AdUnitCounters get() = c
    val sspStats: CopyOnWriteList<NetworkConfig> get() = g
}

/**
 * One SSP's statistics within an AdUnitData (serial name "d6"): a is the SSP, d its counts, f its
 * paid revenue, g its requests.
 */
@Keep
@Serializable
data class NetworkConfig(
    val a: String = "",
    val d: AdUnitCounters = AdUnitCounters(),
    var f: Double = 0.0,
    var g: Long = 0L
) {
    /** The fields under the names BidPricing reads. */
    val sspName: String get() = a
    val payload: AdUnitCounters get() = d
    var revenue: Double by this::f
    var requests: Long by this::g
}

/** Counts of a unit or an SSP: a impressions (paid), b clicks, c conversions. */
@Keep
@Serializable
data class AdUnitCounters(var a: Long = 0L, var b: Long = 0L, var c: Long = 0L) {
    var impressions: Long by this::a
    var clicks: Long by this::b
    var conversions: Long by this::c
}
