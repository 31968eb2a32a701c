package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.ConfigEntrySerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * A string and two ints (serial name "i6"; app.ads.ConfigEntrySerializer reads and writes it).
 */
@Keep
@Serializable(with = ConfigEntrySerializer::class)
data class ConfigEntry(
    val a: String = "",
    val b: Int = 0,
    val c: Int = 0
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: Int,
        c: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0) b else 0,
        if ((seen0 and 0x4) != 0) c else 0
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: ConfigEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeIntElement(serialDesc, 1, self.b)
            output.encodeIntElement(serialDesc, 2, self.c)
        }
    }
}
