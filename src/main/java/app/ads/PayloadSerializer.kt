/*
 * Serializes ServerConfigRequest with kotlinx.serialization as four required elements, three
 * strings and a list of AdEventUpdate, written and read in index order. The file-level
 * suppressions and opt-ins let it use the library's internal GeneratedSerializer and
 * PluginGeneratedSerialDescriptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class)

package app.ads

import tech.jalvalor.core_sdk.core.AdEventUpdate as Item
import tech.jalvalor.core_sdk.core.ServerConfigRequest as Payload
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object PayloadSerializer : GeneratedSerializer<Payload> {
    /**
     * Elements a to d map to indices 0 to 3. Passing false marks each one as not optional, so a
     * format expects all four.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i5", this, 4).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
        addElement("d", false)
    }

    /**
     * The order must match the descriptor indices: three strings, then the AdEventUpdate list.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer(), ListSerializer(Item.serializer()))

    override fun deserialize(decoder: Decoder): Payload {
        val output = decoder.beginStructure(descriptor)
        var local0: String? = null
        var local1: String? = null
        var local2: String? = null
        var local3: List<Item>? = null
        var input: Int

        // Formats that decode in declaration order read all four indices straight through; other
        // formats report indices one at a time in the loop below.
        if (output.decodeSequentially()) {
            local0 = output.decodeStringElement(descriptor, 0)
            local1 = output.decodeStringElement(descriptor, 1)
            local2 = output.decodeStringElement(descriptor, 2)
            local3 = output.decodeSerializableElement(descriptor, 3, ListSerializer(Item.serializer()), local3)
        } else {
            var flag = true
            while (flag) {
                input = output.decodeElementIndex(descriptor)
                // An index of -1 is the decoder's end-of-structure signal, and any index beyond 3
                // raises UnknownFieldException.
                when (input) {
                    -1 -> flag = false
                    0 -> local0 = output.decodeStringElement(descriptor, 0)
                    1 -> local1 = output.decodeStringElement(descriptor, 1)
                    2 -> local2 = output.decodeStringElement(descriptor, 2)
                    3 -> local3 = output.decodeSerializableElement(descriptor, 3, ListSerializer(Item.serializer()), local3)
                    else -> throw UnknownFieldException(input)
                }
            }
        }
        output.endStructure(descriptor)
        // Each !! throws if its element never appeared in the input, so a payload missing any of a
        // to d fails to decode.
        return Payload(local0!!, local1!!, local2!!, local3!!)
    }

    override fun serialize(encoder: Encoder, value: Payload) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // packageName, countryCode, sdkVersion and values go to indices 0 to 3, the same slots
        // that deserialize reads back in that order.
        output.encodeStringElement(descriptor, 0, value.packageName)
        output.encodeStringElement(descriptor, 1, value.countryCode)
        output.encodeStringElement(descriptor, 2, value.sdkVersion)
        output.encodeSerializableElement(descriptor, 3, ListSerializer(Item.serializer()), value.values)
        output.endStructure(descriptor)
    }
}
