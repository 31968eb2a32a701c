package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One demand source of an ad unit (AdUnitInfo.q; serial name "g1", app.ads.AdConfigSerializer2),
 * as ConfigRepository builds it from the server's unit: the prices are already divided by 100,
 * and g and h are a range (-1 for none).
 */
@Keep
data class AdSource(
    val a: String = "",
    val b: Double = 0.0,
    val c: Double = 0.0,
    val d: Double = 0.0,
    val e: Boolean = false,
    val f: String = "",
    val g: Int = -1,
    val h: Int = -1
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: Double,
        c: Double,
        d: Double,
        e: Boolean,
        f: String?,
        g: Int,
        h: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0) b else 0.0,
        if ((seen0 and 0x4) != 0) c else 0.0,
        if ((seen0 and 0x8) != 0) d else 0.0,
        if ((seen0 and 0x10) != 0) e else false,
        if ((seen0 and 0x20) != 0 && f != null) f else "",
        if ((seen0 and 0x40) != 0) g else -1,
        if ((seen0 and 0x80) != 0) h else -1
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: AdSource, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeDoubleElement(serialDesc, 1, self.b)
            output.encodeDoubleElement(serialDesc, 2, self.c)
            output.encodeDoubleElement(serialDesc, 3, self.d)
            output.encodeBooleanElement(serialDesc, 4, self.e)
            output.encodeStringElement(serialDesc, 5, self.f)
            output.encodeIntElement(serialDesc, 6, self.g)
            output.encodeIntElement(serialDesc, 7, self.h)
        }
    }

    /** The source's SSP name (a), whether it makes a normal banner call (e), and its unit id there (f). */
    val sspName: String get() = a
    val isNormalBanner: Boolean get() = e
    val sspUnitId: String get() = f

    /**
     * The fields under the names the bid, cap and banner code reads. a is the SSP; by type and
     * order of use: b/c/d its revenue share, commission and valuation (BidPricing), e whether it
     * serves a normal banner, f its own bidder ad unit; g/h, the -1 range, its load cap and window
     * in seconds (FrequencyCap).
     */
    val name: String get() = a
    val share: Double get() = b
    val commission: Double get() = c
    val valuation: Double get() = d
    val adUnitId: String get() = f
    val maxLoads: Int get() = g
    val windowSeconds: Int get() = h
}
