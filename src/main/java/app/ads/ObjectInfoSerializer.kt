/*
 * Converts ObjectInfo to and from two elements: a required string 'a', and an optional 'b' that
 * holds a ConcurrentQueueCollection of Long through BidQueueSerializer. Decoding tracks which of
 * the two arrived in a bit mask and passes it with the values to ObjectInfo's constructor.
 * Encoding delegates to ObjectInfo's write routine inside a structure.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.ObjectInfo

/**
 * Serialization strategy for [ObjectInfo][ObjectInfo].
 */
object ObjectInfoSerializer : GeneratedSerializer<ObjectInfo> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.f2", this, 2
    ).apply {
        // Passing false marks 'a' as non-optional in the descriptor, while 'b' may be left out.
        addElement("a", false)
        addElement("b", true)
    }
    
    /**
     * Order must follow the descriptor indices: index 0 is the string and index 1 is the queue.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer,
            BidQueueSerializer(LongSerializer)
        )
    }
    
    override fun deserialize(decoder: Decoder): ObjectInfo {
        // Bit mask of the elements that were present in the input
        var seen0 = 0
        // Both start null, so input without 'b' yields b = null and seen0 = 1.
        var a: String? = null
        var b: ConcurrentQueueCollection<Long>? = null
        decoder.beginStructure(descriptor).apply {
            if (decodeSequentially()) {
                a = decodeStringElement(descriptor, 0)
                // The sequential path reads each element once, so no previous value is passed.
                b = decodeSerializableElement(
                    descriptor, 1, BidQueueSerializer(LongSerializer), null
                )
                // 3 is 1|2, meaning both elements are present.
                seen0 = 3
            } else {
                loop@ while (true) {
                    val decodedIndex = decodeElementIndex(descriptor)
                    if (decodedIndex == CompositeDecoder.DECODE_DONE) {
                        break@loop
                    } else if (decodedIndex == 0) {
                        a = decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    } else if (decodedIndex == 1) {
                        // Passing the b already read gives the serializer a previous value if the
                        // key repeats.
                        b = decodeSerializableElement(
                            descriptor, 1, BidQueueSerializer(LongSerializer), b
                        )
                        seen0 = seen0 or 2
                    } else {
                        // An index other than 0 or 1 aborts decoding.
                        throw UnknownFieldException(decodedIndex)
                    }
                }
            }
            endStructure(descriptor)
        }
        return ObjectInfo(seen0, a, b, null)
    }
    
    override fun serialize(encoder: Encoder, value: ObjectInfo) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        ObjectInfo.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
