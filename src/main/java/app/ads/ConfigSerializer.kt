/*
 * Converts NetworkConfig to and from a structure of seven optional elements, a to g. These are a
 * string, two values handled by TimingSerializer, two handled by NetworkPayloadSerializer, a
 * double and a long. deserialize reads the elements into locals and ORs one bit per element into a
 * mask. After endStructure it builds NetworkConfig from the mask and the values. serialize places
 * NetworkConfig.write$Self between beginStructure and endStructure. Position n in childSerializers
 * must match element n in the descriptor, because each index is decoded with the serializer at its
 * position.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdSizeInfo
import tech.jalvalor.core_sdk.core.NetworkConfig
import tech.jalvalor.core_sdk.core.LongTripleEntry as NetworkPayload
import app.ads.LongTripleEntrySerializer as NetworkPayloadSerializer

@OptIn(InternalSerializationApi::class)
object ConfigSerializer: GeneratedSerializer<NetworkConfig> {
    /**
     * The count 7 must equal the number of addElement calls. true marks each element optional, so
     * absent elements are allowed and keep their starting values.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d6", this, 7).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        TimingSerializer,
        TimingSerializer,
        NetworkPayloadSerializer,
        NetworkPayloadSerializer,
        Double.serializer(),
        Long.serializer(),
    )
    override fun deserialize(decoder: Decoder): NetworkConfig {
        val composite = decoder.beginStructure(descriptor)
        var a: String?
        var b: Any?
        var c: Any?
        var d: Any?
        var e: Any?
        var f = 0.0
        var g = 0L
        // One bit per field that was read
        var i: Int
        // When the format promises every element in order, all seven are read once and the mask is
        // 127, with bits 0 to 6 all set.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(descriptor,0)
            b = composite.decodeSerializableElement(descriptor, 1, TimingSerializer, null)
            c = composite.decodeSerializableElement(descriptor, 2, TimingSerializer, null)
            d = composite.decodeSerializableElement(descriptor, 3, NetworkPayloadSerializer, null)
            e = composite.decodeSerializableElement(descriptor, 4, NetworkPayloadSerializer, null)
            f = composite.decodeDoubleElement(descriptor, 5)
            g = composite.decodeLongElement(descriptor, 6)
            i = 127
        } else {
            a = null
            b = null
            c = null
            d = null
            e = null
            var reading = true
            i = 0
            // decodeElementIndex returns -1 when the structure ends, and any index outside 0 to 6
            // throws UnknownFieldException. Element n sets bit 1 shl n. For example, input holding
            // only a and g gives a mask of 1 or 64 = 65, with b to e null and f still 0.0.
            while (reading) {
                val index = composite.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> reading = false
                    0 -> {
                        a = composite.decodeStringElement(descriptor, 0)
                        i = i or 1
                    }
                    1 -> {
                        // The value read so far is passed as the old value, so a repeated element
                        // is decoded with the earlier one at hand.
                        b = composite.decodeSerializableElement(descriptor, 1, TimingSerializer, b)
                        i = i or 2
                    }
                    2 -> {
                        c = composite.decodeSerializableElement(descriptor, 2, TimingSerializer, c)
                        i = i or 4
                    }
                    3 -> {
                        d = composite.decodeSerializableElement(descriptor, 3, NetworkPayloadSerializer, d)
                        i = i or 8
                    }
                    4 -> {
                        e = composite.decodeSerializableElement(descriptor, 4, NetworkPayloadSerializer, e)
                        i = i or 16
                    }
                    5 -> {
                        f = composite.decodeDoubleElement(descriptor, 5)
                        i = i or 32
                    }
                    6 -> {
                        g = composite.decodeLongElement(descriptor, 6)
                        i = i or 64
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // The Any? locals are cast to their element types here. An element that was never read
        // stays null through its nullable cast.
        return NetworkConfig(i, a, b as AdSizeInfo?, c as AdSizeInfo?, d as NetworkPayload?, e as NetworkPayload?, f, g, null)
    }
    override fun serialize(encoder: Encoder, value: NetworkConfig) {
        val composite = encoder.beginStructure(descriptor)
        NetworkConfig.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
