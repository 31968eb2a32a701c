/*
 * Converts ConfigEntry to and from a kotlinx.serialization structure of three required elements: a
 * string and two ints. Decoding reads them either in fixed order or by index, tracks which ones
 * arrived in a bit mask, and passes the values and mask to ConfigEntry's serialization
 * constructor. Encoding hands the opened structure to ConfigEntry's own write$Self method.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ConfigEntry

@OptIn(InternalSerializationApi::class)
object ConfigEntrySerializer : GeneratedSerializer<ConfigEntry> {
    /**
     * All three elements are marked non-optional. Their positions 0, 1 and 2 are the indices used
     * in deserialize and must match the order in childSerializers.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i6", ConfigEntrySerializer, 3).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            Int.serializer(),
            Int.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): ConfigEntry {
        val serialDesc = descriptor
        val beginStructure = decoder.beginStructure(serialDesc)
        var stringA: String? = null
        var intB = 0
        var intC = 0
        // Bit mask of the elements read, handed to the serialization constructor
        var seen0 = 0
        if (beginStructure.decodeSequentially()) {
            stringA = beginStructure.decodeStringElement(serialDesc, 0)
            intB = beginStructure.decodeIntElement(serialDesc, 1)
            intC = beginStructure.decodeIntElement(serialDesc, 2)
            // Sequential decoding reads every element, so bits 1, 2 and 4 are all set, giving 7.
            seen0 = 7
        } else {
            var readNext = true
            while (readNext) {
                val decodeElementIndex = beginStructure.decodeElementIndex(serialDesc)
                when (decodeElementIndex) {
                    -1 -> readNext = false
                    0 -> {
                        stringA = beginStructure.decodeStringElement(serialDesc, 0)
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        intB = beginStructure.decodeIntElement(serialDesc, 1)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        intC = beginStructure.decodeIntElement(serialDesc, 2)
                        // Input holding only "a" and "c" ends with seen0 = 1 or 4 = 5, leaving bit
                        // 2 clear for the missing "b".
                        seen0 = seen0 or 4
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        beginStructure.endStructure(serialDesc)
        // The trailing null fills the marker parameter of the serialization constructor.
        return ConfigEntry(seen0, stringA, intB, intC, null)
    }

    override fun serialize(encoder: Encoder, value: ConfigEntry) {
        val serialDesc = descriptor
        val beginStructure = encoder.beginStructure(serialDesc)
        ConfigEntry.`write$Self`(value, beginStructure, serialDesc)
        beginStructure.endStructure(serialDesc)
    }
}
