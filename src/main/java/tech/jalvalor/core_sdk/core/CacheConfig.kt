package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import app.ads.CoreConfigSerializer
import app.ads.CoreSdkSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The SDK's remote config as stored (serial name "g3"; app.ads.CoreConfigSerializer reads and
 * writes it, ConfigRepository builds it from the decrypted server config): b holds the ad units,
 * c the time it is valid until, d the enabled SSP names, p the crackle key, x the SSPs' parameters
 * and y the init mode. CacheConfig() is the empty config.
 */
@Keep
@Serializable(with = CoreConfigSerializer::class)
data class CacheConfig(
    val a: Boolean = false,
    val b: CopyOnWriteList<AdUnitInfo> = CopyOnWriteList(),
    val c: Long = 0L,
    val d: CopyOnWriteList<String> = CopyOnWriteList(),
    val e: Long = 0L,
    val f: Boolean = false,
    val g: Boolean = false,
    val h: Double = 0.0,
    val i: Int = 0,
    val j: String = "",
    val k: Int = 0,
    val l: Int = 0,
    val m: Boolean = false,
    val n: Int = 0,
    val o: Boolean = false,
    val p: String = "",
    val r: String = "",
    val s: String = "",
    val t: Int = 0,
    val u: Double = 0.0,
    val w: Boolean = false,
    val x: String = "",
    val y: Int = 0,
    val z: Boolean = false,
    val aa: Boolean = false,
    val ab: Boolean = false,
    val ac: CopyOnWriteList<String> = CopyOnWriteList(),
    val ad: Int = 0,
    val ae: Int = 0,
    val af: Int = 0,
    val ag: Int = 0,
    val ah: Int = 0,
    val ai: Int = 0
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int, seen1: Int,
        a: Boolean,
        b: CopyOnWriteList<AdUnitInfo>?,
        c: Long,
        d: CopyOnWriteList<String>?,
        e: Long,
        f: Boolean,
        g: Boolean,
        h: Double,
        i: Int,
        j: String?,
        k: Int,
        l: Int,
        m: Boolean,
        n: Int,
        o: Boolean,
        p: String?,
        r: String?,
        s: String?,
        t: Int,
        u: Double,
        w: Boolean,
        x: String?,
        y: Int,
        z: Boolean,
        aa: Boolean,
        ab: Boolean,
        ac: CopyOnWriteList<String>?,
        ad: Int,
        ae: Int,
        af: Int,
        ag: Int,
        ah: Int,
        ai: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0) a else false,
        if ((seen0 and 0x2) != 0 && b != null) b else CopyOnWriteList(),
        if ((seen0 and 0x4) != 0) c else 0L,
        if ((seen0 and 0x8) != 0 && d != null) d else CopyOnWriteList(),
        if ((seen0 and 0x10) != 0) e else 0L,
        if ((seen0 and 0x20) != 0) f else false,
        if ((seen0 and 0x40) != 0) g else false,
        if ((seen0 and 0x80) != 0) h else 0.0,
        if ((seen0 and 0x100) != 0) i else 0,
        if ((seen0 and 0x200) != 0 && j != null) j else "",
        if ((seen0 and 0x400) != 0) k else 0,
        if ((seen0 and 0x800) != 0) l else 0,
        if ((seen0 and 0x1000) != 0) m else false,
        if ((seen0 and 0x2000) != 0) n else 0,
        if ((seen0 and 0x4000) != 0) o else false,
        if ((seen0 and 0x8000) != 0 && p != null) p else "",
        if ((seen0 and 0x10000) != 0 && r != null) r else "",
        if ((seen0 and 0x20000) != 0 && s != null) s else "",
        if ((seen0 and 0x40000) != 0) t else 0,
        if ((seen0 and 0x80000) != 0) u else 0.0,
        if ((seen0 and 0x100000) != 0) w else false,
        if ((seen0 and 0x200000) != 0 && x != null) x else "",
        if ((seen0 and 0x400000) != 0) y else 0,
        if ((seen0 and 0x800000) != 0) z else false,
        if ((seen0 and 0x1000000) != 0) aa else false,
        if ((seen0 and 0x2000000) != 0) ab else false,
        if ((seen0 and 0x4000000) != 0 && ac != null) ac else CopyOnWriteList(),
        if ((seen0 and 0x8000000) != 0) ad else 0,
        if ((seen0 and 0x10000000) != 0) ae else 0,
        if ((seen0 and 0x20000000) != 0) af else 0,
        if ((seen0 and 0x40000000) != 0) ag else 0,
        if ((seen0 and Int.MIN_VALUE) != 0) ah else 0,
        if ((seen1 and 0x1) != 0) ai else 0
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: CacheConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeBooleanElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, CopyOnWriteListSerializer(CoreSdkSerializer), self.b)
            output.encodeLongElement(serialDesc, 2, self.c)
            output.encodeSerializableElement(serialDesc, 3, CopyOnWriteListSerializer(String.serializer()), self.d)
            output.encodeLongElement(serialDesc, 4, self.e)
            output.encodeBooleanElement(serialDesc, 5, self.f)
            output.encodeBooleanElement(serialDesc, 6, self.g)
            output.encodeDoubleElement(serialDesc, 7, self.h)
            output.encodeIntElement(serialDesc, 8, self.i)
            output.encodeStringElement(serialDesc, 9, self.j)
            output.encodeIntElement(serialDesc, 10, self.k)
            output.encodeIntElement(serialDesc, 11, self.l)
            output.encodeBooleanElement(serialDesc, 12, self.m)
            output.encodeIntElement(serialDesc, 13, self.n)
            output.encodeBooleanElement(serialDesc, 14, self.o)
            output.encodeStringElement(serialDesc, 15, self.p)
            output.encodeStringElement(serialDesc, 16, self.r)
            output.encodeStringElement(serialDesc, 17, self.s)
            output.encodeIntElement(serialDesc, 18, self.t)
            output.encodeDoubleElement(serialDesc, 19, self.u)
            output.encodeBooleanElement(serialDesc, 20, self.w)
            output.encodeStringElement(serialDesc, 21, self.x)
            output.encodeIntElement(serialDesc, 22, self.y)
            output.encodeBooleanElement(serialDesc, 23, self.z)
            output.encodeBooleanElement(serialDesc, 24, self.aa)
            output.encodeBooleanElement(serialDesc, 25, self.ab)
            output.encodeSerializableElement(serialDesc, 26, CopyOnWriteListSerializer(String.serializer()), self.ac)
            output.encodeIntElement(serialDesc, 27, self.ad)
            output.encodeIntElement(serialDesc, 28, self.ae)
            output.encodeIntElement(serialDesc, 29, self.af)
            output.encodeIntElement(serialDesc, 30, self.ag)
            output.encodeIntElement(serialDesc, 31, self.ah)
            output.encodeIntElement(serialDesc, 32, self.ai)
        }
    }

    /** The fields under the names the runtime reads (see the class comment). */
    val adUnits: CopyOnWriteList<AdUnitInfo> get() = b
    val validUntil: Long get() = c
    val timestamp: Long get() = c
    val enabledSsps: CopyOnWriteList<String> get() = d
    val crackleKey: String get() = p
    val sspParams: String get() = x
    val initMode: Int get() = y

    /**
     * ad..ai, the six parts of the config's dash-separated limit value, in the order SspListProvider
     * first names them: the free-memory and thread-count bounds.
     */
    val memoryUpper: Int get() = ad
    val memoryMiddle: Int get() = ae
    val memoryLower: Int get() = af
    val threadLower: Int get() = ag
    val threadMiddle: Int get() = ah
    val threadUpper: Int get() = ai

    /** h, the config's percentage / 100: the app volume handed to the SSPs (1.0 leaves it alone). */
    val appVolume: Double get() = h

    /**
     * The switches the runtime reads, chosen by type among the config's booleans (nothing names
     * them): a, the "1"-valued one, turns mediation on.
     */
    val mediationEnabled: Boolean get() = a
    val reportEcpm: Boolean get() = f
    val ecpmReportingEnabled: Boolean get() = f
    val reportCrashes: Boolean get() = g
    val isErrorLogEnabled: Boolean get() = m
    val keepBannerInGma: Boolean get() = o
    val attributionEnabled: Boolean get() = w
    val useVersionName: Boolean get() = z
    val geoEnabled: Boolean get() = aa
    val floorCheckEnabled: Boolean get() = ab
    val isBidFloorEnabled: Boolean get() = ab
    val bidFloorEnabled: Boolean get() = ab
    val floorPricingEnabled: Boolean get() = ab

    /**
     * What AdCache.buildReportingBundle sends: ac, the config's only other string list, names the
     * SSPs that send a request agent; by type (nothing names them): experiment = j,
     * contentUrlSetting = r ("1", "0" or a URL), cohort = i.
     */
    val requestAgentSsps: CopyOnWriteList<String> get() = ac
    val experiment: String get() = j
    val contentUrlSetting: String get() = r
    val cohort: Int get() = i

    /** n, the URL reloads before an interstitial shows (picked by type: nothing names it). */
    val urlReloadThreshold: Int get() = n

    /** Whether an SSP that a unit does not list makes a normal banner call; o, the config's banner switch (by type: no boolean is left unnamed). */
    val normalBannerDefault: Boolean get() = o

    /**
     * What BidPricing and isRefreshDue read, by type among the fields nothing else names: u, the
     * commission of an SSP without its own; t, the hours between share-priced refreshes; ab, the
     * floor switch, also turns the dynamic bid floor on.
     */
    val fallbackCommission: Double get() = u
    val refreshIntervalHours: Int get() = t
    val dynamicBidding: Boolean get() = ab

    /**
     * e, the config's hours as milliseconds: the least time between two ad-unit statistics uploads
     * (AdUnitSaveJob); s, the key those uploads carry (the config's only unnamed string, by type).
     */
    val expiry: Long get() = e
    val sdkKey: String get() = s
}
