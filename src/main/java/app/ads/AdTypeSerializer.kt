package app.ads

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import tech.jalvalor.core_sdk.core.AdFormat

/**
 * An ad format as its display name ("Interstitial", "Banner", ...); a name read back goes through
 * toAdFormat, so an unknown one becomes a banner.
 */
object AdTypeSerializer : KSerializer<AdFormat> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("tech.jalvalor.core_sdk.core.AdFormat", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: AdFormat) = encoder.encodeString(value.name)

    override fun deserialize(decoder: Decoder): AdFormat = decoder.decodeString().toAdFormat()
}
