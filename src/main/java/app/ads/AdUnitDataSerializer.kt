/*
 * Converts AdUnitData to and from any kotlinx.serialization format as a structure named
 * tech.jalvalor.core_sdk.core.d3 with seven elements, a to g. Decoding reads the elements either
 * in fixed order or by index. It records which ones arrived in a bitmask and passes that mask,
 * with the values, to the AdUnitData constructor. Encoding opens a structure and hands the writing
 * to AdUnitData.`write$Self`. The element order in the descriptor, in childSerializers and in both
 * decode branches must stay the same.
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
import app.ads.ConfigSerializer as RetryConfig
import app.ads.LongTripleEntrySerializer as AdUnitCountersSerializer
import app.ads.TimingSerializer as AdUnitDetailsSerializer
import tech.jalvalor.core_sdk.core.LongTripleEntry as AdUnitCounters
import tech.jalvalor.core_sdk.core.AdUnitData
import tech.jalvalor.core_sdk.core.AdSizeInfo as AdUnitDetails
import tech.jalvalor.core_sdk.core.NetworkConfig as DataSourceStats

object AdUnitDataSerializer : GeneratedSerializer<AdUnitData> {
    /**
     * Passing true to addElement marks every element as optional, so input may leave any of the
     * seven out. The position of each addElement call is the index that deserialize uses for that
     * element and the flags bit it sets.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d3", this, 7).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entry i is the serializer for element i. Index 4 is read as a Double, index 5 as a Long,
        // and index 6 goes through NullableSerializerWrapper(RetryConfig).
        return arrayOf(
            String.serializer(),
            AdUnitDetailsSerializer,
            AdUnitCountersSerializer,
            AdUnitCountersSerializer,
            Double.serializer(),
            Long.serializer(),
            NullableSerializerWrapper(RetryConfig)
        )
    }

    override fun deserialize(decoder: Decoder): AdUnitData {
        // Bit i is set once element i has been read. For input holding only element 0 and the
        // Double at index 4, flags ends as 1 or 16 = 17.
        var flags = 0
        var a: String? = null
        var b: AdUnitDetails? = null
        var c: AdUnitCounters? = null
        var d: AdUnitCounters? = null
        var e: AdConfig<DataSourceStats>? = null
        // These keep 0.0 and 0L when the Double and Long elements are absent from the input, and
        // those values are what the constructor receives.
        var cVal = 0.0
        var dVal = 0L
        
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        // When the format reports sequential decoding, the elements come in index order, so all
        // seven are read directly and the mask is set to 0x7F, all seven bits.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(descriptor, 0)
            b = composite.decodeSerializableElement(descriptor, 1, AdUnitDetailsSerializer, null)
            c = composite.decodeSerializableElement(descriptor, 2, AdUnitCountersSerializer, null)
            d = composite.decodeSerializableElement(descriptor, 3, AdUnitCountersSerializer, null)
            cVal = composite.decodeDoubleElement(descriptor, 4)
            dVal = composite.decodeLongElement(descriptor, 5)
            e = composite.decodeSerializableElement(descriptor, 6, NullableSerializerWrapper(RetryConfig), null)
            flags = 0x7F
        } else {
            var decoding = true
            while (decoding) {
                // Here elements may arrive in any order or not at all. An index of -1 ends the
                // structure, and any index outside 0..6 raises UnknownFieldException.
                val idx = composite.decodeElementIndex(descriptor)
                when (idx) {
                    -1 -> decoding = false
                    0 -> {
                        a = composite.decodeStringElement(descriptor, 0)
                        flags = flags or 1
                    }
                    1 -> {
                        // The value read so far is passed as the previous value, so a repeated
                        // element is decoded with it in hand. The sequential branch passes null
                        // instead.
                        b = composite.decodeSerializableElement(descriptor, 1, AdUnitDetailsSerializer, b)
                        flags = flags or 2
                    }
                    2 -> {
                        c = composite.decodeSerializableElement(descriptor, 2, AdUnitCountersSerializer, c)
                        flags = flags or 4
                    }
                    3 -> {
                        d = composite.decodeSerializableElement(descriptor, 3, AdUnitCountersSerializer, d)
                        flags = flags or 8
                    }
                    4 -> {
                        cVal = composite.decodeDoubleElement(descriptor, 4)
                        flags = flags or 16
                    }
                    5 -> {
                        dVal = composite.decodeLongElement(descriptor, 5)
                        flags = flags or 32
                    }
                    6 -> {
                        e = composite.decodeSerializableElement(descriptor, 6, NullableSerializerWrapper(RetryConfig), e)
                        flags = flags or 64
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        // endStructure has to run before returning so the decoder can finish reading this object.
        composite.endStructure(descriptor)
        // The mask goes first, so the constructor receives which elements were present alongside
        // their values. The final argument is always null.
        return AdUnitData(flags, a, b, c, d, cVal, dVal, e, null)
    }

    override fun serialize(encoder: Encoder, value: AdUnitData) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // The writing of the elements is delegated to AdUnitData.`write$Self`, between
        // beginStructure and endStructure, using this descriptor.
        AdUnitData.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
