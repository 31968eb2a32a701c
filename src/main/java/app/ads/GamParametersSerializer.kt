/*
 * Serializes GamParameters as two optional, nullable Boolean elements, "a" and "b". deserialize
 * reads them in order or by index, tracks which ones appeared in a bit mask, and passes the mask
 * and values to the GamParameters constructor. serialize leaves out an element whose value is
 * false unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object GamParametersSerializer : GeneratedSerializer<GamParameters> {
    /**
     * true marks both elements as optional, so input may leave out either one.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.GamParameters", this, 2).apply {
        addElement("a", true)
        addElement("b", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val booleanSerializer = Boolean.serializer()
        // Both entries are nullable, so an explicit null is read and written as null instead of
        // failing.
        return arrayOf(booleanSerializer.nullable, booleanSerializer.nullable)
    }

    override fun deserialize(decoder: Decoder): GamParameters {
        val kDescriptor = descriptor
        val composite = decoder.beginStructure(kDescriptor)
        // Bit mask of the elements that were read
        var mask = 0
        var first: Any? = null
        var second: Any? = null
        // For formats that promise ordered input, both elements are read at once and mask 3 marks
        // both as present.
        if (composite.decodeSequentially()) {
            val booleanSerializer = Boolean.serializer()
            first = composite.decodeNullableSerializableElement(kDescriptor, 0, booleanSerializer, null)
            second = composite.decodeNullableSerializableElement(kDescriptor, 1, booleanSerializer, null)
            mask = 3
        } else {
            var reading = true
            var decodedSecond: Any? = null
            while (reading) {
                val index = composite.decodeElementIndex(kDescriptor)
                // -1 is DECODE_DONE; any index other than 0 and 1 throws below.
                if (index != -1) {
                    if (index == 0) {
                        // The value read so far is passed as previousValue for a repeated "a".
                        first = composite.decodeNullableSerializableElement(kDescriptor, 0, Boolean.serializer(), first)
                        mask = mask or 1
                    } else {
                        if (index != 1) {
                            throw UnknownFieldException(index)
                        }
                        decodedSecond = composite.decodeNullableSerializableElement(kDescriptor, 1, Boolean.serializer(), decodedSecond)
                        mask = mask or 2
                    }
                } else {
                    reading = false
                }
            }
            second = decodedSecond
        }
        composite.endStructure(kDescriptor)
        // Example: input holding only "b": true gives mask 2, with first null and second true.
        return GamParameters(mask, first as Boolean?, second as Boolean?)
    }

    override fun serialize(encoder: Encoder, value: GamParameters) {
        val kDescriptor = descriptor
        val composite = encoder.beginStructure(kDescriptor)
        // Values equal to the default (false) are written only when the format asks for defaults
        if (composite.shouldEncodeElementDefault(kDescriptor, 0) || value.a != false) {
            composite.encodeNullableSerializableElement(kDescriptor, 0, Boolean.serializer(), value.a)
        }
        if (composite.shouldEncodeElementDefault(kDescriptor, 1) || value.b != false) {
            composite.encodeNullableSerializableElement(kDescriptor, 1, Boolean.serializer(), value.b)
        }
        composite.endStructure(kDescriptor)
    }
}
