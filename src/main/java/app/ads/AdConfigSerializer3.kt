/*
 * Converts an AdConfigPayload to and from twenty string elements, using an indexed array and a
 * single loop rather than one variable per element. Deserialize fills a nullable array by element
 * index and tracks the indices that arrived in a bit mask, which it passes to the payload
 * constructor. Serialization delegates to the payload's write$Self between beginStructure and
 * endStructure.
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
import tech.jalvalor.core_sdk.core.AdConfigPayload
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.StringSerializer

object AdConfigSerializer3 : GeneratedSerializer<AdConfigPayload> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i2", this, 20).apply {
        addElement("a", false); addElement("b", false); addElement("c", false); addElement("d", false)
        addElement("e", false); addElement("f", false); addElement("g", false); addElement("h", false)
        addElement("i", false); addElement("j", false); addElement("k", false); addElement("l", false)
        addElement("m", false); addElement("n", false); addElement("o", false); addElement("p", false)
        addElement("q", false); addElement("r", false); addElement("s", false); addElement("t", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = Array(20) { StringSerializer }

    override fun deserialize(decoder: Decoder): AdConfigPayload {
        val d = decoder.beginStructure(descriptor)
        val v = arrayOfNulls<String>(20)
        // Bit mask of the fields that were read
        var mask = 0
        if (d.decodeSequentially()) {
            for (idx in 0 until 20) v[idx] = d.decodeStringElement(descriptor, idx)
            // 1048575 is 2^20 - 1, so all twenty bits are set, because the sequential path reads
            // every element.
            mask = 1048575
        } else {
            while (true) {
                val idx = d.decodeElementIndex(descriptor)
                if (idx == -1) break
                // The range check keeps 1 shl idx within bits 0 to 19 and rejects indices the
                // descriptor doesn't define; for example, index 5 adds 0x20 to the mask.
                if (idx !in 0 until 20) throw UnknownFieldException(idx)
                v[idx] = d.decodeStringElement(descriptor, idx)
                mask = mask or (1 shl idx)
            }
        }
        d.endStructure(descriptor)
        // Any element that never arrived is passed as null straight from the array.
        return AdConfigPayload(
            mask,
            v[0], v[1], v[2], v[3], v[4],
            v[5], v[6], v[7], v[8], v[9],
            v[10], v[11], v[12], v[13], v[14],
            v[15], v[16], v[17], v[18], v[19],
            null
        )
    }

    override fun serialize(encoder: Encoder, value: AdConfigPayload) {
        val e = encoder.beginStructure(descriptor)
        AdConfigPayload.`write$Self`(value, e, descriptor)
        e.endStructure(descriptor)
    }
}
