package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import app.ads.SspConfigEntrySerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * A Long, a list of SSP names and two strings (serial name "d1"; app.ads.SspConfigEntrySerializer
 * reads and writes it).
 */
@Keep
@Serializable(with = SspConfigEntrySerializer::class)
data class SspConfigEntry(
    val a: Long = 0L,
    val b: CopyOnWriteList<String> = CopyOnWriteList(),
    val c: String = "",
    val d: String = ""
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: Long,
        b: CopyOnWriteList<String>?,
        c: String?,
        d: String?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0) a else 0L,
        if ((seen0 and 0x2) != 0 && b != null) b else CopyOnWriteList(),
        if ((seen0 and 0x4) != 0 && c != null) c else "",
        if ((seen0 and 0x8) != 0 && d != null) d else ""
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: SspConfigEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeLongElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, CopyOnWriteListSerializer(String.serializer()), self.b)
            output.encodeStringElement(serialDesc, 2, self.c)
            output.encodeStringElement(serialDesc, 3, self.d)
        }
    }
}
