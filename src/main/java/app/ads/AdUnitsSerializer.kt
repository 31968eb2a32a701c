/*
 * Serializes the SDK's InHouseConfig, imported as o4, as two required elements: a String "a" and a
 * list of AdUnitPayload "b". deserialize collects both values plus a bit mask of the elements it
 * saw and passes all three to o4's constructor. serialize wraps o4's write$Self between
 * beginStructure and endStructure.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

import tech.jalvalor.core_sdk.core.AdUnitPayload as AdUnit
import tech.jalvalor.core_sdk.core.InHouseConfig as o4

@OptIn(InternalSerializationApi::class)
object AdUnitsSerializer : GeneratedSerializer<o4> {
    /**
     * Element order sets the indices 0 and 1 used below, and false marks each element as not
     * optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o4", this, 2).apply {
        addElement("a", false)
        addElement("b", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), ListSerializer(AdUnit.serializer()))

    override fun deserialize(decoder: Decoder): o4 {
        val kDescriptor = descriptor
        val composite = decoder.beginStructure(kDescriptor)
        var text: String? = null
        // Bit mask of the elements that were read
        var mask = 0
        var list: Any? = null
        // When the format promises elements in order, both are read directly and mask 3 records
        // both bits.
        if (composite.decodeSequentially()) {
            text = composite.decodeStringElement(kDescriptor, 0)
            list = composite.decodeSerializableElement(kDescriptor, 1, ListSerializer(AdUnit.serializer()), null)
            mask = 3
        } else {
            var reading = true
            var decodedList: Any? = null
            while (reading) {
                val index = composite.decodeElementIndex(kDescriptor)
                // -1 is DECODE_DONE, the end of the structure.
                if (index != -1) {
                    if (index == 0) {
                        text = composite.decodeStringElement(kDescriptor, 0)
                        mask = mask or 1
                    } else {
                        if (index != 1) {
                            // Any index other than 0 or 1 is rejected here.
                            throw UnknownFieldException(index)
                        }
                        // The list read so far is passed as previousValue, so a repeated "b" is
                        // decoded against it.
                        decodedList = composite.decodeSerializableElement(kDescriptor, 1, ListSerializer(AdUnit.serializer()), decodedList)
                        mask = mask or 2
                    }
                } else {
                    reading = false
                }
            }
            list = decodedList
        }
        composite.endStructure(kDescriptor)
        // Example: input with only "a" yields mask 1 and a null list, and o4 receives the mask to
        // tell which elements were read.
        return o4(mask, text, list as List<AdUnit>?)
    }

    override fun serialize(encoder: Encoder, value: o4) {
        val kDescriptor = descriptor
        val composite = encoder.beginStructure(kDescriptor)
        o4.`write$Self`(value, composite, kDescriptor)
        composite.endStructure(kDescriptor)
    }
}
