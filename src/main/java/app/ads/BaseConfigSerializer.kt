/*
 * Reads and writes BaseConfig as a six-element structure named "a" to "f": three strings, a
 * double, a long and a string. Decoding takes one of two paths: a fixed-order read when the
 * decoder allows sequential decoding, or a loop over the element indices the decoder reports. Both
 * paths record which elements arrived as bits in an Int mask. After the structure closes, any
 * clear bit aborts with a missing-field exception, so the non-null assertions in the constructor
 * call cannot fail. Encoding leaves every element write to BaseConfig.writeSelf between
 * beginStructure and endStructure.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import tech.jalvalor.core_sdk.core.BaseConfig

object BaseConfigSerializer : GeneratedSerializer<BaseConfig> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.b1", this, 6).apply {
            // Every element is non-optional, which is why partial input is rejected by the mask
            // check after decoding.
            addElement("a", false)
            addElement("b", false)
            addElement("c", false)
            addElement("d", false)
            addElement("e", false)
            addElement("f", false)
        }

    /**
     * Order must match the element indices: index 3 is a Double, index 4 a Long, and the rest are
     * Strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Double.serializer(),
            Long.serializer(),
            String.serializer()
        )

    override fun deserialize(decoder: Decoder): BaseConfig {
        val composite = decoder.beginStructure(descriptor)

        var appId: String? = null
        var secretKey: String? = null
        var adType: String? = null
        var floorPrice: Double = 0.0
        var refreshInterval: Long = 0L
        var migNetwork: String? = null
        // Bit mask of the elements that were read
        var seen = 0

        if (composite.decodeSequentially()) {
            appId = composite.decodeStringElement(descriptor, 0)
            secretKey = composite.decodeStringElement(descriptor, 1)
            adType = composite.decodeStringElement(descriptor, 2)
            floorPrice = composite.decodeDoubleElement(descriptor, 3)
            refreshInterval = composite.decodeLongElement(descriptor, 4)
            migNetwork = composite.decodeStringElement(descriptor, 5)
            // 63 is binary 111111, one bit for each element 0 through 5, because this path always
            // reads all six.
            seen = 63
        } else {
            while (true) {
                val index = composite.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> appId = composite.decodeStringElement(descriptor, 0)
                    1 -> secretKey = composite.decodeStringElement(descriptor, 1)
                    2 -> adType = composite.decodeStringElement(descriptor, 2)
                    3 -> floorPrice = composite.decodeDoubleElement(descriptor, 3)
                    4 -> refreshInterval = composite.decodeLongElement(descriptor, 4)
                    5 -> migNetwork = composite.decodeStringElement(descriptor, 5)
                    else -> throw UnknownFieldException(index)
                }
                // Element n sets bit n; e.g. reading elements 0, 2 and 5 gives 1 + 4 + 32 = 37,
                // which fails the check below.
                seen = seen or (1 shl index)
            }
        }

        composite.endStructure(descriptor)

        // All elements are required
        if (seen != 63) {
            // Passing the full mask of 63 lets the helper name the elements whose bits are clear.
            throwMissingFieldException(seen, 63, descriptor)
        }

        // Element 0 feeds adNetwork, 1 adType, 2 adSize, 3 baseFloor, 4 refreshInterval and 5
        // migNetwork.
        return BaseConfig(
            adNetwork = appId!!,
            adType = secretKey!!,
            adSize = adType!!,
            baseFloor = floorPrice,
            refreshInterval = refreshInterval,
            migNetwork = migNetwork!!
        )
    }

    override fun serialize(encoder: Encoder, value: BaseConfig) {
        val composite = encoder.beginStructure(descriptor)

        BaseConfig.writeSelf(value, composite, descriptor)

        composite.endStructure(descriptor)
    }
}

/** The name ConfigWrapperSerializer gives this serializer (the element serializer of ConfigWrapper). */
typealias AdConfigSerializerRef = BaseConfigSerializer
