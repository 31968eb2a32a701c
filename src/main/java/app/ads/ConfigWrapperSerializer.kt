/*
 * Serializes ConfigWrapper in the shape the kotlinx.serialization plugin generates: one optional
 * element "a" holding a nullable AdConfig read through AdConfigSerializerRef. deserialize reads
 * either sequentially or by index and records in bitmask0 whether "a" was present. It passes that
 * mask to ConfigWrapper's synthetic constructor, so a missing field takes its default. serialize
 * hands the writing to the class's generated write$Self.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdInfo
import tech.jalvalor.core_sdk.core.ConfigWrapper

internal object ConfigWrapperSerializer : GeneratedSerializer<ConfigWrapper> {
    override val descriptor: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.b2", this, 1).apply {
            // "a" is the key that appears in encoded input; true marks it optional, so input may
            // leave it out.
            addElement("a", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        NullableSerializerWrapper(AdConfigSerializerRef),
    )

    override fun deserialize(decoder: Decoder): ConfigWrapper {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var bitmask0 = 0
        var adConfig: AdConfig<AdInfo>? = null
        // Only formats that guarantee element order offer sequential decoding, so element 0 is
        // read directly.
        if (composite.decodeSequentially()) {
            adConfig = composite.decodeSerializableElement(
                descriptor,
                0,
                NullableSerializerWrapper(AdConfigSerializerRef),
                null
            ) as AdConfig<AdInfo>?
            bitmask0 = 1
        } else {
            var index = 0
            // Reads elements until DECODE_DONE (-1) and throws UnknownFieldException on any index
            // other than 0. The earlier adConfig is passed in as the old value when "a" repeats.
            while (index != -1) {
                when (val index2 = composite.decodeElementIndex(descriptor)) {
                    0 -> {
                        adConfig = composite.decodeSerializableElement(
                            descriptor,
                            0,
                            NullableSerializerWrapper(AdConfigSerializerRef),
                            adConfig
                        ) as AdConfig<AdInfo>?
                        bitmask0 = bitmask0 or 1
                    }

                    -1 -> index = -1
                    else -> throw UnknownFieldException(index2)
                }
            }
        }
        composite.endStructure(descriptor)
        // Bit 0 tells the constructor that "a" was present; the trailing null fills the
        // serialization-constructor marker.
        @Suppress("DEPRECATION_ERROR")
        return ConfigWrapper(
            bitmask0,
            adConfig,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: ConfigWrapper) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        ConfigWrapper.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
