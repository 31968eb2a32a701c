package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.LongTripleEntrySerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/** The name the daily stats give this class. */
typealias AdUnitCounters = LongTripleEntry

/**
 * Three Long values (serial name "d5"; app.ads.LongTripleEntrySerializer reads and writes it).
 */
@Keep
@Serializable(with = LongTripleEntrySerializer::class)
data class LongTripleEntry(
    var a: Long = 0L,
    var b: Long = 0L,
    var c: Long = 0L
) {
    /** As the counts of a unit or an SSP (AdUnitCounters): a impressions (paid), b clicks, c conversions. */
    var impressions: Long by this::a
    var clicks: Long by this::b
    var conversions: Long by this::c

    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: Long,
        b: Long,
        c: Long,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0) a else 0L,
        if ((seen0 and 0x2) != 0) b else 0L,
        if ((seen0 and 0x4) != 0) c else 0L
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: LongTripleEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeLongElement(serialDesc, 0, self.a)
            output.encodeLongElement(serialDesc, 1, self.b)
            output.encodeLongElement(serialDesc, 2, self.c)
        }
    }
}
