package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.TimingSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Four Long values (serial name "d4"; app.ads.TimingSerializer reads and writes it).
 */
@Keep
@Serializable(with = TimingSerializer::class)
data class AdSizeInfo(
    val a: Long = 0L,
    val b: Long = 0L,
    val c: Long = 0L,
    val d: Long = 0L
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: Long,
        b: Long,
        c: Long,
        d: Long,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0) a else 0L,
        if ((seen0 and 0x2) != 0) b else 0L,
        if ((seen0 and 0x4) != 0) c else 0L,
        if ((seen0 and 0x8) != 0) d else 0L
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: AdSizeInfo, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeLongElement(serialDesc, 0, self.a)
            output.encodeLongElement(serialDesc, 1, self.b)
            output.encodeLongElement(serialDesc, 2, self.c)
            output.encodeLongElement(serialDesc, 3, self.d)
        }
    }
}
