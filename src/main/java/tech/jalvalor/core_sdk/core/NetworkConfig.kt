package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.ConfigSerializer
import app.ads.LongTripleEntrySerializer
import app.ads.TimingSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One SSP's numbers for an ad unit of one day (serial name "d6"; app.ads.ConfigSerializer reads and
 * writes it): a is the SSP, b and c four counts each (d4), d and e three counts each (d5), f a sum,
 * g a time. AdUnitSaveJob sends them as one data-source row.
 */
@Keep
@Serializable(with = ConfigSerializer::class)
data class NetworkConfig(
    val a: String = "",
    val b: AdSizeInfo = AdSizeInfo(),
    val c: AdSizeInfo = AdSizeInfo(),
    val d: LongTripleEntry = LongTripleEntry(),
    val e: LongTripleEntry = LongTripleEntry(),
    var f: Double = 0.0,
    var g: Long = 0L
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: AdSizeInfo?,
        c: AdSizeInfo?,
        d: LongTripleEntry?,
        e: LongTripleEntry?,
        f: Double,
        g: Long,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0 && b != null) b else AdSizeInfo(),
        if ((seen0 and 0x4) != 0 && c != null) c else AdSizeInfo(),
        if ((seen0 and 0x8) != 0 && d != null) d else LongTripleEntry(),
        if ((seen0 and 0x10) != 0 && e != null) e else LongTripleEntry(),
        if ((seen0 and 0x20) != 0) f else 0.0,
        if ((seen0 and 0x40) != 0) g else 0L
    )

    /**
     * The fields under the names BidPricing and AdEventTracker read: d holds the SSP's paid
     * impressions, clicks and conversions, f its paid revenue, g its requests.
     */
    val sspName: String get() = a
    val payload: LongTripleEntry get() = d
    var revenue: Double by this::f
    var requests: Long by this::g

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: NetworkConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, TimingSerializer, self.b)
            output.encodeSerializableElement(serialDesc, 2, TimingSerializer, self.c)
            output.encodeSerializableElement(serialDesc, 3, LongTripleEntrySerializer, self.d)
            output.encodeSerializableElement(serialDesc, 4, LongTripleEntrySerializer, self.e)
            output.encodeDoubleElement(serialDesc, 5, self.f)
            output.encodeLongElement(serialDesc, 6, self.g)
        }
    }
}
