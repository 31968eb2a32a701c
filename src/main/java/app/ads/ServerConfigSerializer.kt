/*
 * Converts ServerConfig to and from a two-element structure in which both elements are lists. The
 * first list is read with AdConfigSerializer3 for each item and the second with
 * ConfigEntrySerializer. Decoding uses either the sequential path or the indexed path. Each list
 * read sets a presence bit: 1 for the first list and 2 for the second. The mask goes to the
 * ServerConfig constructor with both lists and a trailing null. Encoding leaves the element
 * writing to ServerConfig.write$Self.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ConfigEntry
import tech.jalvalor.core_sdk.core.ServerConfig
import tech.jalvalor.core_sdk.core.AdConfigPayload as SspConfig
import app.ads.AdConfigSerializer3 as SspConfigSerializer

object ServerConfigSerializer : GeneratedSerializer<ServerConfig> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i1", this, 2).apply {
            // Both elements are declared non-optional, unlike those in the eight-field serializer.
            addElement("a", isOptional = false)
            addElement("b", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index 0 uses the list of ad config payloads and index 1 uses the list of config entries;
        // this must match the descriptor order.
        return arrayOf(ListSerializer(SspConfigSerializer), ListSerializer(ConfigEntrySerializer))
    }

    override fun deserialize(decoder: Decoder): ServerConfig {
        var bitMask0 = 0

        val descriptor: SerialDescriptor = descriptor
        val inputZj = decoder.beginStructure(descriptor)
        var localA: List<SspConfig>? = null
        var localB: List<ConfigEntry>? = null

        if (inputZj.decodeSequentially()) {
            // In sequential mode the previous value is null, so each list is built fresh.
            localA = inputZj.decodeSerializableElement(descriptor, 0, ListSerializer(SspConfigSerializer), null)
            bitMask0 = bitMask0 or 1
            localB = inputZj.decodeSerializableElement(descriptor, 1, ListSerializer(ConfigEntrySerializer), null)
            bitMask0 = bitMask0 or 2
        } else {
            var i = true
            while (i) {
                when (val r = inputZj.decodeElementIndex(descriptor)) {
                    -1 -> {
                        i = false
                    }
                    0 -> {
                        // The list read so far is passed as the previous value, so a repeated key
                        // is read into the earlier list instead of starting an empty one.
                        localA = inputZj.decodeSerializableElement(descriptor, 0, ListSerializer(SspConfigSerializer), localA)
                        bitMask0 = bitMask0 or 1
                    }
                    1 -> {
                        localB = inputZj.decodeSerializableElement(descriptor, 1, ListSerializer(ConfigEntrySerializer), localB)
                        bitMask0 = bitMask0 or 2
                    }
                    else -> throw UnknownFieldException(r)
                }
            }
        }
        inputZj.endStructure(descriptor)
        // For example, input with only "b" gives a mask of 2 and a null first list.
        return ServerConfig(bitMask0, localA, localB, null)
    }

    override fun serialize(encoder: Encoder, value: ServerConfig) {
        val descriptor: SerialDescriptor = descriptor
        val outputZj = encoder.beginStructure(descriptor)
        ServerConfig.`write$Self`(value, outputZj, descriptor)
        outputZj.endStructure(descriptor)
    }

}
