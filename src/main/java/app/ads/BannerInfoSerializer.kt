/*
 * Converts BannerInfo to and from three optional elements: a string 'a', an AdConfig 'b' decoded
 * through AdConfigSerializer wrapping AdUnitDataSerializer, and a boolean 'c'. Decoding records in
 * a bit mask which elements the input held and passes that mask with the values to BannerInfo's
 * constructor. Encoding hands the value to BannerInfo's own write routine between beginStructure
 * and endStructure.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import app.ads.CopyOnWriteListSerializer as AdConfigSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.BannerInfo

/**
 * Serialization strategy for [BannerInfo][BannerInfo].
 */
object BannerInfoSerializer : GeneratedSerializer<BannerInfo> {
    /**
     * Element order sets the indices 0 to 2 used in deserialize, and it must line up with
     * childSerializers.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "tech.jalvalor.core_sdk.core.d2", this, 3
    ).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer,
            AdConfigSerializer(AdUnitDataSerializer),
            BooleanSerializer
        )
    }

    override fun deserialize(decoder: Decoder): BannerInfo {
        // Bit mask of the elements that were present in the input
        var seen0 = 0
        // Missing elements leave a and b null and c false; input with only 'c' gives seen0 = 4.
        var a: String? = null
        var b: AdConfig<*>? = null
        var c: Boolean = false
        decoder.beginStructure(descriptor).apply {
            // When the format guarantees all elements in order, each is read once and the mask
            // becomes 7, which is 1|2|4.
            if (decodeSequentially()) {
                a = decodeStringElement(descriptor, 0)
                b = decodeSerializableElement(
                    descriptor, 1, AdConfigSerializer(AdUnitDataSerializer), null
                )
                c = decodeBooleanElement(descriptor, 2)
                seen0 = 7
            } else {
                // Otherwise indices come in input order until DECODE_DONE, and each one sets its
                // own bit.
                loop@ while (true) {
                    val decodedIndex = decodeElementIndex(descriptor)
                    if (decodedIndex == CompositeDecoder.DECODE_DONE) {
                        break@loop
                    } else if (decodedIndex == 0) {
                        a = decodeStringElement(descriptor, 0)
                        seen0 = seen0 or 1
                    } else if (decodedIndex == 1) {
                        // The b already decoded is passed as the previous value in case the key
                        // appears twice.
                        b = decodeSerializableElement(
                            descriptor, 1, AdConfigSerializer(AdUnitDataSerializer), b
                        )
                        seen0 = seen0 or 2
                    } else if (decodedIndex == 2) {
                        c = decodeBooleanElement(descriptor, 2)
                        seen0 = seen0 or 4
                    } else {
                        // An index outside 0 to 2 ends decoding with an error.
                        throw UnknownFieldException(decodedIndex)
                    }
                }
            }
            endStructure(descriptor)
        }
        // The final null fills the constructor's last parameter.
        return BannerInfo(seen0, a, b, c, null)
    }

    override fun serialize(encoder: Encoder, value: BannerInfo) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // BannerInfo itself decides what each element writes.
        BannerInfo.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }
}
