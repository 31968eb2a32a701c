/*
 * Converts ApiConfig.Source, imported here as SdkConfig, to and from kotlinx.serialization formats
 * as a structure named tech.jalvalor.core_sdk.core.o3 with seven String elements, a to g. Decoding
 * collects the strings plus a bitmask of which ones were read and passes both to the SdkConfig
 * constructor. Encoding delegates to SdkConfig.`write$Self`. Element positions in the descriptor,
 * in childSerializers and in both decode branches have to match.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ApiConfig.Source as SdkConfig

object SdkConfigSerializer : GeneratedSerializer<SdkConfig> {
    /**
     * Passing false to addElement marks each of the seven elements as required rather than
     * optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o3", this, 7).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
        addElement("d", false)
        addElement("e", false)
        addElement("f", false)
        addElement("g", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One String serializer instance serves all seven positions, in index order.
        val ks = String.serializer()
        return arrayOf(ks, ks, ks, ks, ks, ks, ks)
    }

    override fun deserialize(decoder: Decoder): SdkConfig {
        // Element i sets bit i. Input holding a, b and g yields 1 or 2 or 64 = 67, while a
        // complete input yields 127.
        var flags = 0
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f: String? = null
        var g: String? = null
        
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        // With sequential decoding, all seven strings are read in index order and the full mask of
        // 127 is set without checking indices.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(descriptor, 0)
            b = composite.decodeStringElement(descriptor, 1)
            c = composite.decodeStringElement(descriptor, 2)
            d = composite.decodeStringElement(descriptor, 3)
            e = composite.decodeStringElement(descriptor, 4)
            f = composite.decodeStringElement(descriptor, 5)
            g = composite.decodeStringElement(descriptor, 6)
            flags = 127
        } else {
            var decoding = true
            while (decoding) {
                // Otherwise the decoder names each next element. -1 ends the loop, and an index
                // outside 0..6 raises UnknownFieldException.
                val idx = composite.decodeElementIndex(descriptor)
                when (idx) {
                    -1 -> decoding = false
                    0 -> {
                        // If an element repeats, the later string overwrites the earlier one, and
                        // its bit stays set.
                        a = composite.decodeStringElement(descriptor, 0)
                        flags = flags or 1
                    }
                    1 -> {
                        b = composite.decodeStringElement(descriptor, 1)
                        flags = flags or 2
                    }
                    2 -> {
                        c = composite.decodeStringElement(descriptor, 2)
                        flags = flags or 4
                    }
                    3 -> {
                        d = composite.decodeStringElement(descriptor, 3)
                        flags = flags or 8
                    }
                    4 -> {
                        e = composite.decodeStringElement(descriptor, 4)
                        flags = flags or 16
                    }
                    5 -> {
                        f = composite.decodeStringElement(descriptor, 5)
                        flags = flags or 32
                    }
                    6 -> {
                        g = composite.decodeStringElement(descriptor, 6)
                        flags = flags or 64
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        // Closes the structure once all elements are read, before the result is built.
        composite.endStructure(descriptor)
        // Variables for elements that never arrived are still null here. The mask is passed so the
        // constructor receives which ones were set, and the last argument is always null.
        return SdkConfig(flags, a, b, c, d, e, f, g, null)
    }

    override fun serialize(encoder: Encoder, value: SdkConfig) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // Serialization is delegated to SdkConfig.`write$Self` inside a structure opened with this
        // descriptor.
        SdkConfig.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
