package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdTypeConfigEntrySerializer
import app.ads.AdTypeSerializer
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * A Long and a list of ad formats (serial name "h5"; app.ads.AdTypeConfigEntrySerializer reads and
 * writes it).
 */
@Keep
@Serializable(with = AdTypeConfigEntrySerializer::class)
data class AdTypeConfigEntry(
    val a: Long = 0L,
    val b: CopyOnWriteList<AdFormat> = CopyOnWriteList()
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: Long,
        b: CopyOnWriteList<AdFormat>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0) a else 0L,
        if ((seen0 and 0x2) != 0 && b != null) b else CopyOnWriteList()
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: AdTypeConfigEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeLongElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, CopyOnWriteListSerializer(AdTypeSerializer), self.b)
        }
    }
}
