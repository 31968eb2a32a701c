/*
 * Converts LongTripleEntry to and from kotlinx.serialization form with three optional Long
 * elements, "a", "b" and "c". Serializing wraps the type's own write$Self in begin and end
 * structure calls. Deserializing reads the elements in fixed order when the decoder allows it, and
 * otherwise loops on decodeElementIndex until DECODE_DONE. Each element read sets its bit (1, 2 or
 * 4) in a mask, which is passed with the three values and null to the constructor.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.LongTripleEntry

object LongTripleEntrySerializer : GeneratedSerializer<LongTripleEntry> {
    /**
     * Element order must match childSerializers and the indices below. Passing true makes each
     * element optional, so absent ones keep 0L here.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d5", this, 3).apply {
            addElement("a", true)
            addElement("b", true)
            addElement("c", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(LongSerializer, LongSerializer, LongSerializer)

    override fun serialize(encoder: Encoder, value: LongTripleEntry) {
        val output = encoder.beginStructure(descriptor)
        LongTripleEntry.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): LongTripleEntry {
        val input = decoder.beginStructure(descriptor)
        var value1 = 0L
        var value2 = 0L
        var value3 = 0L
        var encodedIndex = 0
        if (input.decodeSequentially()) {
            value1 = input.decodeLongElement(descriptor, 0)
            value2 = input.decodeLongElement(descriptor, 1)
            value3 = input.decodeLongElement(descriptor, 2)
            // Every element is read in sequential mode, so the mask is 1 + 2 + 4 = 7.
            encodedIndex = 7
        } else {
            run {
                var flag = true
                while (flag) {
                    val elementIndex = input.decodeElementIndex(descriptor)
                    // Any index other than 0 to 2 or DECODE_DONE throws UnknownFieldException.
                    when (elementIndex) {
                        CompositeDecoder.DECODE_DONE -> flag = false
                        0 -> {
                            encodedIndex = encodedIndex or 1
                            value1 = input.decodeLongElement(descriptor, 0)
                        }
                        1 -> {
                            encodedIndex = encodedIndex or 2
                            value2 = input.decodeLongElement(descriptor, 1)
                        }
                        2 -> {
                            encodedIndex = encodedIndex or 4
                            value3 = input.decodeLongElement(descriptor, 2)
                        }
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            }
        }
        input.endStructure(descriptor)
        // Example: input with "a" and "c" only gives mask 1 | 4 = 5, and value2 stays 0L.
        return LongTripleEntry(encodedIndex, value1, value2, value3, null)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        super.typeParametersSerializers()
}
