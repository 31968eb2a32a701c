package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One in-house override of the remote config (serial name "h4"; app.ads.AdConfigSerializer reads
 * and writes it, ConfigRepository.getInHouseApi builds it as AppsOverrider). g and h are its
 * frequency cap, at most g impressions in h seconds; -1 for none.
 */
@Keep
data class SequenceOverrides(
    val a: String = "",
    val b: String = "",
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g: Int = -1,
    val h: Int = -1,
    val i: Long = 0L,
    val j: Long = 0L,
    val k: Double = 0.0,
    val l: String = "",
    val m: String = "",
    val n: String = "",
    val o: Int = 0
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: String?,
        c: String?,
        d: String?,
        e: String?,
        f: String?,
        g: Int,
        h: Int,
        i: Long,
        j: Long,
        k: Double,
        l: String?,
        m: String?,
        n: String?,
        o: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0 && b != null) b else "",
        if ((seen0 and 0x4) != 0 && c != null) c else "",
        if ((seen0 and 0x8) != 0 && d != null) d else "",
        if ((seen0 and 0x10) != 0 && e != null) e else "",
        if ((seen0 and 0x20) != 0 && f != null) f else "",
        if ((seen0 and 0x40) != 0) g else -1,
        if ((seen0 and 0x80) != 0) h else -1,
        if ((seen0 and 0x100) != 0) i else 0L,
        if ((seen0 and 0x200) != 0) j else 0L,
        if ((seen0 and 0x400) != 0) k else 0.0,
        if ((seen0 and 0x800) != 0 && l != null) l else "",
        if ((seen0 and 0x1000) != 0 && m != null) m else "",
        if ((seen0 and 0x2000) != 0 && n != null) n else "",
        if ((seen0 and 0x4000) != 0) o else 0
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: SequenceOverrides, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeStringElement(serialDesc, 1, self.b)
            output.encodeStringElement(serialDesc, 2, self.c)
            output.encodeStringElement(serialDesc, 3, self.d)
            output.encodeStringElement(serialDesc, 4, self.e)
            output.encodeStringElement(serialDesc, 5, self.f)
            output.encodeIntElement(serialDesc, 6, self.g)
            output.encodeIntElement(serialDesc, 7, self.h)
            output.encodeLongElement(serialDesc, 8, self.i)
            output.encodeLongElement(serialDesc, 9, self.j)
            output.encodeDoubleElement(serialDesc, 10, self.k)
            output.encodeStringElement(serialDesc, 11, self.l)
            output.encodeStringElement(serialDesc, 12, self.m)
            output.encodeStringElement(serialDesc, 13, self.n)
            output.encodeIntElement(serialDesc, 14, self.o)
        }
    }

    /** The fields under the names the frequency caps read. */
    val adUnitId: String get() = a
    val frequencyCap: Int get() = g
    val frequencyCapInterval: Int get() = h

    /** The in-house ad's fields as FloorPriceUtils picks by them: k the price, i..j the time window, o the weight. */
    val price: Double get() = k
    val startTime: Long get() = i
    val endTime: Long get() = j
    val weight: Int get() = o

    /**
     * a..f, the six string payloads the SSP loaders hand on (the only six strings in a row), under
     * the loaders' three naming styles; the per-format names follow CrackleInterstitialAd's order.
     */
    val firstExtra: String get() = a
    val secondExtra: String get() = b
    val thirdExtra: String get() = c
    val fourthExtra: String get() = d
    val fifthExtra: String get() = e
    val sixthExtra: String get() = f
    val firstPayload: String get() = a
    val secondPayload: String get() = b
    val thirdPayload: String get() = c
    val fourthPayload: String get() = d
    val fifthPayload: String get() = e
    val sixthPayload: String get() = f
    val bannerAdId: String get() = a
    val interstitialAdId: String get() = b
    val rewardedAdId: String get() = c
    val nativeAdId: String get() = d
    val appOpenAdId: String get() = e
    val rewardedInterstitialAdId: String get() = f
}

/** An in-house ad of the in-house config (RequestData.b), under FloorPriceUtils' name. */
typealias InHouseAd = SequenceOverrides
