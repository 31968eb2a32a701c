/*
 * Converts AdTypeConfigEntry to and from kotlinx.serialization form with two optional elements:
 * "a", a Long, and "b", handled by CopyOnWriteListSerializer over AdTypeSerializer. Serializing
 * opens a structure and hands it to the type's own write$Self. Deserializing reads the elements
 * either in fixed order or by index. It records which elements arrived in a bit mask and passes
 * that mask, the two values and null to the constructor.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import app.ads.CopyOnWriteListSerializer as AdConfigSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdTypeConfigEntry

object AdTypeConfigEntrySerializer : GeneratedSerializer<AdTypeConfigEntry> {
    /**
     * Element order here must match childSerializers and the indices used in deserialize. Passing
     * true marks each element optional, so the input may leave it out.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h5", this, 2).apply {
            addElement("a", true)
            addElement("b", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(LongSerializer, AdConfigSerializer(AdTypeSerializer))

    override fun serialize(encoder: Encoder, value: AdTypeConfigEntry) {
        val output = encoder.beginStructure(descriptor)
        AdTypeConfigEntry.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): AdTypeConfigEntry {
        val input = decoder.beginStructure(descriptor)
        var value1 = 0L
        var value2: AdConfig<AdFormat>? = null
        var encodedIndex = 0
        if (input.decodeSequentially()) {
            value1 = input.decodeLongElement(descriptor, 0)
            value2 = input.decodeSerializableElement(descriptor, 1, AdConfigSerializer(AdTypeSerializer), null)
            // Sequential decoding reads every element, so both bits are set: 1 for "a" plus 2 for
            // "b" gives 3.
            encodedIndex = 3
        } else {
            run {
                var flag = true
                while (flag) {
                    val elementIndex = input.decodeElementIndex(descriptor)
                    when (elementIndex) {
                        CompositeDecoder.DECODE_DONE -> flag = false
                        0 -> {
                            encodedIndex = encodedIndex or 1
                            value1 = input.decodeLongElement(descriptor, 0)
                        }
                        1 -> {
                            encodedIndex = encodedIndex or 2
                            // Passing the earlier value2 gives the decoder the previous result
                            // when "b" appears more than once.
                            value2 = input.decodeSerializableElement(descriptor, 1, AdConfigSerializer(AdTypeSerializer), value2)
                        }
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            }
        }
        input.endStructure(descriptor)
        // Example: input holding only "b" leaves the mask at 2 and value1 at 0L.
        return AdTypeConfigEntry(encodedIndex, value1, value2, null)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        super.typeParametersSerializers()
}
