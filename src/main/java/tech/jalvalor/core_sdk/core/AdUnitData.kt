package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdUnitDataSerializer
import app.ads.ConfigSerializer
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import app.ads.LongTripleEntrySerializer
import app.ads.TimingSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One ad unit's numbers of one day (serial name "d3"; app.ads.AdUnitDataSerializer reads and
 * writes it): a is the ad unit, b four counts (d4), c and d three counts each (d5), e a sum, f a
 * time, g the same numbers per SSP (d6). AdUnitSaveJob sends them as one report row.
 */
@Keep
@Serializable(with = AdUnitDataSerializer::class)
data class AdUnitData(
    val a: String = "",
    val b: AdSizeInfo = AdSizeInfo(),
    val c: LongTripleEntry = LongTripleEntry(),
    val d: LongTripleEntry = LongTripleEntry(),
    val e: Double = 0.0,
    val f: Long = 0L,
    val g: CopyOnWriteList<NetworkConfig> = CopyOnWriteList()
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: AdSizeInfo?,
        c: LongTripleEntry?,
        d: LongTripleEntry?,
        e: Double,
        f: Long,
        g: CopyOnWriteList<NetworkConfig>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0 && b != null) b else AdSizeInfo(),
        if ((seen0 and 0x4) != 0 && c != null) c else LongTripleEntry(),
        if ((seen0 and 0x8) != 0 && d != null) d else LongTripleEntry(),
        if ((seen0 and 0x10) != 0) e else 0.0,
        if ((seen0 and 0x20) != 0) f else 0L,
        if ((seen0 and 0x40) != 0 && g != null) g else CopyOnWriteList()
    )

    /** The fields under the names BidPricing and AdEventTracker read: c holds the unit's paid impressions, clicks and conversions. */
    val key: String get() = a
    val payload: LongTripleEntry get() = c
    val sspStats: CopyOnWriteList<NetworkConfig> get() = g

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: AdUnitData, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, TimingSerializer, self.b)
            output.encodeSerializableElement(serialDesc, 2, LongTripleEntrySerializer, self.c)
            output.encodeSerializableElement(serialDesc, 3, LongTripleEntrySerializer, self.d)
            output.encodeDoubleElement(serialDesc, 4, self.e)
            output.encodeLongElement(serialDesc, 5, self.f)
            output.encodeSerializableElement(serialDesc, 6, CopyOnWriteListSerializer(ConfigSerializer), self.g)
        }
    }
}
