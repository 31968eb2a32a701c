/*
 * Reads and writes RequestData for kotlinx.serialization as a structure of three elements: a Long,
 * a nested AdConfig handled by GenericAdConfigSerializer wrapping AdConfigSerializer, and another
 * Long. The element order in the descriptor is the index order used by childSerializers and
 * deserialize, so all three must change together. Encoding is delegated to RequestData.write$Self.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.RequestData
import tech.jalvalor.core_sdk.core.SequenceOverrides

@OptIn(InternalSerializationApi::class)
object RequestDataSerializer : GeneratedSerializer<RequestData> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h3", this, 3).apply {
            // The true flag marks each element as optional, so the input may leave out any of
            // them.
            addElement("a", true)
            addElement("b", true)
            addElement("c", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        GenericAdConfigSerializer(AdConfigSerializer),
        Long.serializer(),
    )

    override fun deserialize(decoder: Decoder): RequestData {
        val input = decoder.beginStructure(descriptor)
        var seenMask: Int
        var elementA: Long
        var elementB: AdConfig<SequenceOverrides>? = null
        var elementC: Long
        // A decoder that reports sequential decoding delivers every element in index order. All
        // three are read, and the mask is 7, meaning bits 1, 2 and 4 are set.
        if (input.decodeSequentially()) {
            elementA = input.decodeLongElement(descriptor, 0)
            elementB = input.decodeSerializableElement(descriptor, 1, GenericAdConfigSerializer(AdConfigSerializer), null)
            elementC = input.decodeLongElement(descriptor, 2)
            seenMask = 7
        } else {
            // Otherwise elements can arrive in any order or be missing. A Long that is never read
            // stays 0L, and a config that is never read stays null.
            seenMask = 0
            elementA = 0L
            elementC = 0L
            var reading = true
            while (reading) {
                // decodeElementIndex returns -1 (CompositeDecoder.DECODE_DONE) when no elements
                // remain. Any index outside 0..2 throws UnknownFieldException.
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> reading = false
                    0 -> {
                        elementA = input.decodeLongElement(descriptor, 0)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        // The current elementB is passed as the old value, so a repeated element
                        // is handed to the serializer together with what was read before.
                        elementB = input.decodeSerializableElement(descriptor, 1, GenericAdConfigSerializer(AdConfigSerializer), elementB)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        elementC = input.decodeLongElement(descriptor, 2)
                        seenMask = seenMask or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // seenMask records which elements were read. For example, reading only the config and the
        // last Long gives 2 or 4 = 6.
        return RequestData(seenMask, elementA, elementB, elementC, null)
    }

    override fun serialize(encoder: Encoder, `value`: RequestData) = encoder.encodeStructure(descriptor) {
        RequestData.`write$Self`(`value`, this, descriptor)
    }
}
