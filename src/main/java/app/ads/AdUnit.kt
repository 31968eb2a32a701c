/*
 * Converts an AdUnitPayload to and from a structured format as thirteen string elements. The
 * descriptor fixes the names and order of the elements, and childSerializers supplies a string
 * serializer for each one. Deserialize reads between beginStructure and endStructure, records each
 * element it reads as one bit in a mask, and then builds the payload. Serialization hands the open
 * encoder to the payload's own write$Self, so that method decides the output order, and both
 * directions must use this same descriptor.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException
import tech.jalvalor.core_sdk.core.AdUnitPayload
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.StringSerializer

object AdUnit : GeneratedSerializer<AdUnitPayload> {
    /**
     * All thirteen elements are registered as non-optional. Their indices 0 to 12 are what
     * deserialize switches on and what the mask bits follow, so adding an element here also needs
     * a new case, a new bit and a new constructor argument.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o5", this, 13).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
        addElement("d", false)
        addElement("e", false)
        addElement("f", false)
        addElement("g", false)
        addElement("h", false)
        addElement("i", false)
        addElement("j", false)
        addElement("k", false)
        addElement("l", false)
        addElement("m", false)
    }

    /**
     * There is one serializer per descriptor element, in index order, and the array length must
     * stay 13 to match the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer,
        StringSerializer, StringSerializer, StringSerializer,
        StringSerializer
    )

    override fun deserialize(decoder: Decoder): AdUnitPayload {
        val d = decoder.beginStructure(descriptor)
        // Bit mask of the fields that were read
        var mask = 0
        var s0: String? = null; var s1: String? = null; var s2: String? = null; var s3: String? = null
        var s4: String? = null; var s5: String? = null; var s6: String? = null; var s7: String? = null
        var s8: String? = null; var s9: String? = null; var s10: String? = null; var s11: String? = null
        var s12: String? = null
        // When the format reads every element in order, all thirteen are read by index without
        // asking for the next index. The mask is then 8191, which is 2^13 - 1, so bits 0 to 12 are
        // all set.
        if (d.decodeSequentially()) {
            s0 = d.decodeStringElement(descriptor, 0); s1 = d.decodeStringElement(descriptor, 1); s2 = d.decodeStringElement(descriptor, 2)
            s3 = d.decodeStringElement(descriptor, 3); s4 = d.decodeStringElement(descriptor, 4); s5 = d.decodeStringElement(descriptor, 5)
            s6 = d.decodeStringElement(descriptor, 6); s7 = d.decodeStringElement(descriptor, 7); s8 = d.decodeStringElement(descriptor, 8)
            s9 = d.decodeStringElement(descriptor, 9); s10 = d.decodeStringElement(descriptor, 10); s11 = d.decodeStringElement(descriptor, 11)
            s12 = d.decodeStringElement(descriptor, 12)
            mask = 8191
        } else {
            var done = false
            // Otherwise elements may arrive in any order and some may be missing. Each index read
            // sets bit 1 shl idx, so reading only indices 0 and 3 leaves a mask of 0x9. An index
            // of -1 ends the loop, and any index outside 0..12 throws UnknownFieldException.
            while (!done) {
                when (val idx = d.decodeElementIndex(descriptor)) {
                    -1 -> done = true
                    0 -> { s0 = d.decodeStringElement(descriptor, 0); mask = mask or 0x1 }
                    1 -> { s1 = d.decodeStringElement(descriptor, 1); mask = mask or 0x2 }
                    2 -> { s2 = d.decodeStringElement(descriptor, 2); mask = mask or 0x4 }
                    3 -> { s3 = d.decodeStringElement(descriptor, 3); mask = mask or 0x8 }
                    4 -> { s4 = d.decodeStringElement(descriptor, 4); mask = mask or 0x10 }
                    5 -> { s5 = d.decodeStringElement(descriptor, 5); mask = mask or 0x20 }
                    6 -> { s6 = d.decodeStringElement(descriptor, 6); mask = mask or 0x40 }
                    7 -> { s7 = d.decodeStringElement(descriptor, 7); mask = mask or 0x80 }
                    8 -> { s8 = d.decodeStringElement(descriptor, 8); mask = mask or 0x100 }
                    9 -> { s9 = d.decodeStringElement(descriptor, 9); mask = mask or 0x200 }
                    10 -> { s10 = d.decodeStringElement(descriptor, 10); mask = mask or 0x400 }
                    11 -> { s11 = d.decodeStringElement(descriptor, 11); mask = mask or 0x800 }
                    12 -> { s12 = d.decodeStringElement(descriptor, 12); mask = mask or 0x1000 }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        d.endStructure(descriptor)
        // Strings that were never read are still null here; the mask goes first, so the payload
        // receives which of the thirteen were seen.
        return AdUnitPayload(
            mask, s0, s1, s2, s3, s4, s5,
            s6, s7, s8, s9, s10, s11, s12, null
        )
    }

    override fun serialize(encoder: Encoder, value: AdUnitPayload) {
        val e = encoder.beginStructure(descriptor)
        AdUnitPayload.`write$Self`(value, e, descriptor)
        e.endStructure(descriptor)
    }
}
