/*
 * Converts AdSizeInfo to and from four Long elements named a to d, each of them optional. Decoding
 * reads through a composite decoder and records in a bit mask which elements the input supplied,
 * then builds the object from that mask and the values. Encoding hands the whole value to
 * AdSizeInfo's own write routine between beginStructure and endStructure.
 */
@file:OptIn(InternalSerializationApi::class)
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
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdSizeInfo

/**
 * Serialization strategy for [AdSizeInfo][AdSizeInfo].
 */
object TimingSerializer : GeneratedSerializer<AdSizeInfo> {
    /**
     * Element order here fixes the indices 0 to 3 that deserialize checks, and it must match the
     * order in childSerializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.d4", this, 4
    ).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            LongSerializer,
            LongSerializer,
            LongSerializer,
            LongSerializer
        )
    }

    override fun deserialize(decoder: Decoder): AdSizeInfo {
        // Bit mask of the elements that were present in the input
        var seen0 = 0
        // Elements absent from the input keep these 0L starting values.
        var a = 0L
        var b = 0L
        var c = 0L
        var d = 0L
        decoder.beginStructure(descriptor).apply {
            // Formats that promise every element in declaration order take this branch, so all
            // four are read and the mask is set to 15, which is 1|2|4|8.
            if (decodeSequentially()) {
                a = decodeLongElement(descriptor, 0)
                b = decodeLongElement(descriptor, 1)
                c = decodeLongElement(descriptor, 2)
                d = decodeLongElement(descriptor, 3)
                seen0 = 15
            } else {
                // Otherwise elements arrive by index in any order until DECODE_DONE; input holding
                // only b and d ends with seen0 = 2|8 = 10, with a and c still 0.
                loop@ while (true) {
                    val decodedIndex = decodeElementIndex(descriptor)
                    if (decodedIndex == CompositeDecoder.DECODE_DONE) {
                        break@loop
                    } else if (decodedIndex == 0) {
                        a = decodeLongElement(descriptor, 0)
                        seen0 = seen0 or 1
                    } else if (decodedIndex == 1) {
                        b = decodeLongElement(descriptor, 1)
                        seen0 = seen0 or 2
                    } else if (decodedIndex == 2) {
                        c = decodeLongElement(descriptor, 2)
                        seen0 = seen0 or 4
                    } else if (decodedIndex == 3) {
                        d = decodeLongElement(descriptor, 3)
                        seen0 = seen0 or 8
                    } else {
                        // Any index outside 0 to 3 fails the whole decode.
                        throw UnknownFieldException(decodedIndex)
                    }
                }
            }
            // endStructure must close what beginStructure opened before the value is returned.
            endStructure(descriptor)
        }
        // The trailing null fills the constructor's last parameter.
        return AdSizeInfo(seen0, a, b, c, d, null)
    }

    override fun serialize(encoder: Encoder, value: AdSizeInfo) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // AdSizeInfo itself decides what is written for each element.
        AdSizeInfo.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
