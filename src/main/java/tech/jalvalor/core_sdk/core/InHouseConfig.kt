package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdUnit
import app.ads.AdUnitsSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The decrypted in-house config as the server-config endpoint sends it (serial name "o4";
 * app.ads.AdUnitsSerializer reads and writes it): a is the two expiries in hours ("6,12"), b the
 * overrides (o5, AdUnitPayload: thirteen strings, g and h "x,y" pairs). ConfigRepository.getInHouseApi
 * turns it into the stored RequestData.
 */
@Keep
@Serializable(with = AdUnitsSerializer::class)
data class InHouseConfig(
    val a: String = "",
    val b: List<AdUnitPayload> = emptyList()
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: String?,
        b: List<AdUnitPayload>?,
        @Suppress("UNUSED_PARAMETER") marker: Any? = null
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else "",
        if ((seen0 and 0x2) != 0 && b != null) b else emptyList()
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: InHouseConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, ListSerializer(AdUnit), self.b)
        }
    }
}
