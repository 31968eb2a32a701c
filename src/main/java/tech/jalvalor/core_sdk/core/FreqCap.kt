package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import app.ads.ObjectInfoSerializer
import app.ads.WrapperSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The stored frequency caps (serial name "f1"; app.ads.WrapperSerializer): the impressions of
 * each ad unit.
 */
@Keep
@Serializable(with = WrapperSerializer::class)
data class FreqCap(
    val a: CopyOnWriteList<ObjectInfo> = CopyOnWriteList()
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int,
        a: CopyOnWriteList<ObjectInfo>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else CopyOnWriteList()
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: FreqCap, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, CopyOnWriteListSerializer(ObjectInfoSerializer), self.a)
        }
    }

    /** The impressions under the name the frequency caps read. */
    val frequencyCaps: CopyOnWriteList<ObjectInfo> get() = a
    val items: CopyOnWriteList<ObjectInfo> get() = a
}
