package app.ads

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import tech.jalvalor.core_sdk.core.AdUnitData
import tech.jalvalor.core_sdk.core.NetworkConfig
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToInt
import tech.jalvalor.core_sdk.core.BannerInfo
import tech.jalvalor.core_sdk.core.ListEntry
import tech.jalvalor.core_sdk.core.SdkData

/**
 * Records what the SDK reports while it loads and shows ads: one counter per event kind, ad unit
 * and SSP, whose count and value (prices in hundredths) ServerConfigFetcher sends with the next
 * server-config request and then lowers by what was sent. The many names below are the names the
 * loaders and ad classes call; each group records one kind of event.
 */
object AdEventTracker {

    /** When CrackleSdk.initialize started (epoch milliseconds), 0 before. */
    val initStartTime = AtomicLong(0L)

    /** When a full-screen or view ad was last shown (epoch milliseconds, set by AdEventReporter.recordAdShown), 0 before. */
    val lastShownTime = AtomicLong(0L)

    /**
     * The SDK's stored state (SdkInitializer loads it, PreferencesSaver stores it): the user id the
     * SDK reports under (d, made once and then kept), the daily statistics and when they were sent.
     */
    @Volatile
    var sdkData = SdkData()

    /** The user id under the names CrackleSdk, ErrorLogger and the config fetch read (userProfile.d). */
    val userProfile: SdkData get() = sdkData
    val sessionInfo: SdkData get() = sdkData
    val userData: SdkData get() = sdkData

    /** The counters not yet sent (stored as ServerData), the app id they are reported for, and the last stats upload. */
    class EventStore {
        @Volatile
        var events = CopyOnWriteList<ListEntry>()
        var appId: String
            get() = sdkData.appId
            set(value) { sdkData.appId = value }
        var lastTimestamp: Long
            get() = sdkData.lastTimestamp
            set(value) { sdkData.lastTimestamp = value }
        val adUnits: CopyOnWriteList<BannerInfo> get() = sdkData.adUnits

        /** The counters under AdMediationManager's names (store.adConfig.entries). */
        val adConfig: EventStore get() = this
        val entries: List<ListEntry> get() = events.backing
    }

    val store = EventStore()

    /** The stored daily stats; BidPricing prices bids from them as records. */
    val records: SdkData get() = sdkData

    private fun record(kind: String, unit: String?, ssp: String?, value: Double = 0.0) {
        val id = kind + "|" + unit.orEmpty() + "|" + ssp.orEmpty()
        synchronized(store) {
            val counter = store.events.firstOrNull { it.id == id }
                ?: ListEntry(id).also { store.events.add(it) }
            counter.count += 1
            counter.value += (value * 100).roundToInt()
        }
        if (kind == "ssp_request" || kind == "bid_request" || kind == "revenue" || kind == "click") {
            synchronized(this) { addToDailyStats(kind, unit.orEmpty(), ssp, value) }
        }
    }

    /** Counts an SSP request, a paid impression (with its revenue) or a click in today's stats. */
    private fun addToDailyStats(kind: String, unit: String, ssp: String?, value: Double) {
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val day = sdkData.entries.firstOrNull { it.date == today }
            ?: BannerInfo(today).also { sdkData.entries.add(it) }
        val unitStats = day.entries.firstOrNull { it.key == unit } ?: AdUnitData(unit).also { day.entries.add(it) }
        val sspStats = ssp?.let { name ->
            unitStats.sspStats.firstOrNull { it.sspName == name } ?: NetworkConfig(name).also { unitStats.sspStats.add(it) }
        }
        when (kind) {
            "revenue" -> {
                unitStats.payload.impressions++
                sspStats?.let { it.payload.impressions++; it.revenue += value }
            }
            "click" -> unitStats.payload.clicks++
            else -> sspStats?.let { it.requests++ }
        }
    }

    // ── An ad unit is requested ──

    fun trackRequest(adUnitId: String) = record("request", adUnitId, null)
    fun trackLoad(adUnitId: String) = record("request", adUnitId, null)
    fun trackAdRequest(adUnitId: String) = record("request", adUnitId, null)
    fun trackLoadRequest(adUnitId: String) = record("request", adUnitId, null)
    fun trackLoadStart(adUnitId: String) = record("request", adUnitId, null)
    fun track(adUnitId: String) = record("request", adUnitId, null)

    // ── An SSP is asked for an ad or a bid (isReload: a refresh or a cache reload) ──

    fun trackSspLoad(adUnitId: String, ssp: String, isReload: Boolean) =
        record(if (isReload) "ssp_reload" else "ssp_request", adUnitId, ssp)
    fun trackLoad(adUnitId: String, ssp: String, isReload: Boolean) = trackSspLoad(adUnitId, ssp, isReload)
    fun trackSspRequest(adUnitId: String, ssp: String, isReload: Boolean) = trackSspLoad(adUnitId, ssp, isReload)
    fun trackBidRequest(adUnitId: String, ssp: String, isReload: Boolean) =
        record(if (isReload) "bid_reload" else "bid_request", adUnitId, ssp)

    // ── An SSP's ad is served for a unit (source: the sequence or callback it came through) ──

    fun trackSspLoad(adUnitId: String, source: Any?, context: Context, ssp: String) =
        record("ssp_load", adUnitId, ssp)
    fun trackSspRequest(adUnitId: String, source: Any?, context: Context, ssp: String) =
        record("ssp_request", adUnitId, ssp)
    fun reportSsp(adUnitId: String, source: Any?, context: Context, ssp: String) =
        record("ssp_load", adUnitId, ssp)
    fun trackSspEvent(unitId: String, ssp: String, config: Any?, context: Context) =
        record("ssp_load", unitId, ssp)
    fun reportInHouse(adUnitId: String, source: Any?, context: Context, ssp: String) =
        record("in_house", adUnitId, ssp)

    // ── Clicks ──

    fun trackClick(context: Context, adUnitId: String, source: Any?) = record("click", adUnitId, null)
    fun reportClick(context: Context, ssp: String, sequence: Any?) = record("click", null, ssp)

    // ── Load results (startTime: when the load began; the value is the time it took, in seconds) ──

    fun trackLoaded(startTime: Long, autoShow: Boolean, unitName: String, adUnitId: String) =
        record("loaded", adUnitId, null, secondsSince(startTime))
    fun trackLoadSuccess(startTime: Long, autoShow: Boolean, unitName: String, adUnitId: String) =
        trackLoaded(startTime, autoShow, unitName, adUnitId)
    fun reportLoaded(startTime: Long, autoShow: Boolean, unitName: String, adUnitId: String) =
        trackLoaded(startTime, autoShow, unitName, adUnitId)

    fun trackLoadFailure(startTime: Long, unitName: String, adUnitId: String) =
        record("failed", adUnitId, null, secondsSince(startTime))
    fun trackLoadFailed(startTime: Long, unitName: String, adUnitId: String) =
        trackLoadFailure(startTime, unitName, adUnitId)
    fun reportFailure(startTime: Long, unitName: String, adUnitId: String) =
        trackLoadFailure(startTime, unitName, adUnitId)

    // ── Prices, bids and revenue (price, unit, SSP) ──

    fun trackPrice(price: Double, adUnitId: String, ssp: String) = record("price", adUnitId, ssp, price)
    fun trackBidPrice(price: Double, adUnitId: String, ssp: String) = record("bid", adUnitId, ssp, price)
    fun reportPrice(price: Double, adUnitId: String, ssp: String) = record("price", adUnitId, ssp, price)
    fun reportEcpm(price: Double, adUnitId: String, ssp: String) = record("price", adUnitId, ssp, price)
    fun trackSspBid(price: Double, adUnitId: String, ssp: String) = record("bid", adUnitId, ssp, price)
    fun reportBid(price: Double, adUnitId: String, ssp: String) = record("bid", adUnitId, ssp, price)
    fun trackRevenue(value: Double, adUnitId: String, ssp: String) = record("revenue", adUnitId, ssp, value)

    private fun secondsSince(startTime: Long): Double =
        if (startTime <= 0L) 0.0 else (System.currentTimeMillis() - startTime) / 1000.0
}
