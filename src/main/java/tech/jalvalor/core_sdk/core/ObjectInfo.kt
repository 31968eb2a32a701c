package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.BidQueueSerializer
import app.ads.ConcurrentQueueCollection
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The impressions of one ad unit for the frequency caps (serial name "f2";
 * app.ads.ObjectInfoSerializer): a is the ad unit id, b the times of its impressions (epoch ms).
 */
@Keep
data class ObjectInfo(
    val a: String = "",
    val b: ConcurrentQueueCollection<Long> = ConcurrentQueueCollection()
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: ConcurrentQueueCollection<Long>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0 && b != null) b else ConcurrentQueueCollection()
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: ObjectInfo, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, BidQueueSerializer(Long.serializer()), self.b)
        }
    }

    /** The fields under the names the frequency caps read. */
    val adUnitId: String get() = a
    val timestamps: ConcurrentQueueCollection<Long> get() = b
}
