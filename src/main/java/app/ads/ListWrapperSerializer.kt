/*
 * Serializes h1 the way the serialization plugin would: the descriptor has one optional element
 * named a, holding a CopyOnWriteList of ListEntry. Writing goes through h1's own write$Self, and
 * reading decodes that element and then builds h1 through its synthetic constructor. The file opts
 * into internal serialization APIs and suppresses visibility checks so it can reach these
 * generated members.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ListEntry
import tech.jalvalor.core_sdk.core.h1

@OptIn(InternalSerializationApi::class)
object ListWrapperSerializer : GeneratedSerializer<h1> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h1", this, 1).apply {
            // The true flag marks a as optional, so input without it still decodes.
            addElement("a", true)
        }

    override fun serialize(encoder: Encoder, value: h1) {
        val output = encoder.beginStructure(descriptor)
        h1.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        CopyOnWriteList.serializer(ListEntry.serializer())
    )

    override fun deserialize(decoder: Decoder): h1 {

        val input = decoder.beginStructure(descriptor)


        var bitField = 0
        var list: CopyOnWriteList<ListEntry>? = null

        // In sequential mode the element order is fixed, so element 0 is read directly without
        // asking for indices.
        if (input.decodeSequentially()) {

            list = input.decodeSerializableElement(descriptor, 0, CopyOnWriteList.serializer(ListEntry.serializer()), null)
            bitField = 1

        } else {

            var cont = true

            while (cont) {

                when (val index = input.decodeElementIndex(descriptor)) {

                    CompositeDecoder.DECODE_DONE -> cont = false

                    0 -> {

                        list = input.decodeSerializableElement(descriptor, 0, CopyOnWriteList.serializer(ListEntry.serializer()), list)
                        bitField = bitField or 1

                    }

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // Bit 0 of bitField records whether a was read; the trailing null fills the constructor's
        // serialization-marker parameter.
        return h1(bitField, list, null)
    }

}
