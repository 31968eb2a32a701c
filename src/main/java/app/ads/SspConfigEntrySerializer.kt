/*
 * Converts SspConfigEntry to and from kotlinx.serialization form with four optional elements.
 * These are "a", a Long; "b", handled by CopyOnWriteListSerializer over StringSerializer; and "c"
 * and "d", strings. Serializing wraps the type's own write$Self in begin and end structure calls.
 * Deserializing reads all four in fixed order when the decoder allows it, and otherwise reads them
 * by index until DECODE_DONE. Each element read sets one bit (1, 2, 4 or 8) in a mask, which goes
 * to the constructor with the four values and null.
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
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.SspConfigEntry
import kotlinx.serialization.internal.StringSerializer as SspNameSerializer

object SspConfigEntrySerializer : GeneratedSerializer<SspConfigEntry> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d1", this, 4).apply {
            addElement("a", true)
            addElement("b", true)
            addElement("c", true)
            addElement("d", true)
        }

    /**
     * The array order matches element indices 0 to 3. StringSerializer appears here both under its
     * own name and under the alias SspNameSerializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(LongSerializer, AdConfigSerializer(SspNameSerializer), StringSerializer, StringSerializer)

    override fun serialize(encoder: Encoder, value: SspConfigEntry) {
        val output = encoder.beginStructure(descriptor)
        SspConfigEntry.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SspConfigEntry {
        val input = decoder.beginStructure(descriptor)
        var value1 = 0L
        var value2: AdConfig<String>? = null
        // In indexed mode, value3 and value4 stay null when "c" or "d" is absent, with bits 4 or 8
        // left clear.
        var value3: String? = null
        var value4: String? = null
        var encodedIndex = 0
        if (input.decodeSequentially()) {
            value1 = input.decodeLongElement(descriptor, 0)
            value2 = input.decodeSerializableElement(descriptor, 1, AdConfigSerializer(SspNameSerializer), null)
            value3 = input.decodeStringElement(descriptor, 2)
            value4 = input.decodeStringElement(descriptor, 3)
            // Sequential mode reads every element, so the mask is 1 + 2 + 4 + 8 = 15.
            encodedIndex = 15
        } else {
            run {
                var flag = true
                while (flag) {
                    val elementIndex = input.decodeElementIndex(descriptor)
                    // Any index outside 0 to 3, other than DECODE_DONE, throws
                    // UnknownFieldException.
                    when (elementIndex) {
                        CompositeDecoder.DECODE_DONE -> flag = false
                        0 -> {
                            encodedIndex = encodedIndex or 1
                            value1 = input.decodeLongElement(descriptor, 0)
                        }
                        1 -> {
                            encodedIndex = encodedIndex or 2
                            // The earlier value2 is handed back to the decoder when "b" occurs
                            // more than once.
                            value2 = input.decodeSerializableElement(descriptor, 1, AdConfigSerializer(SspNameSerializer), value2)
                        }
                        2 -> {
                            encodedIndex = encodedIndex or 4
                            value3 = input.decodeStringElement(descriptor, 2)
                        }
                        3 -> {
                            encodedIndex = encodedIndex or 8
                            value4 = input.decodeStringElement(descriptor, 3)
                        }
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            }
        }
        input.endStructure(descriptor)
        // Example: input with only "a" and "d" gives mask 1 | 8 = 9, and value2 and value3 stay
        // null.
        return SspConfigEntry(encodedIndex, value1, value2, value3, value4, null)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        super.typeParametersSerializers()
}
