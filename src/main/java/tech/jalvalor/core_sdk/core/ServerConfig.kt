package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdConfigSerializer3
import app.ads.ConfigEntrySerializer
import app.ads.ServerConfigSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Two lists (serial name "i1"; app.ads.ServerConfigSerializer reads and writes it): a of i2
 * entries (AdConfigPayload), b of i6 entries (ConfigEntry).
 */
@Keep
@Serializable(with = ServerConfigSerializer::class)
data class ServerConfig(
    val a: List<AdConfigPayload> = emptyList(),
    val b: List<ConfigEntry> = emptyList()
) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: List<AdConfigPayload>?,
        b: List<ConfigEntry>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0 && a != null) a else emptyList(),
        if ((seen0 and 0x2) != 0 && b != null) b else emptyList()
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: ServerConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, ListSerializer(AdConfigSerializer3), self.a)
            output.encodeSerializableElement(serialDesc, 1, ListSerializer(ConfigEntrySerializer), self.b)
        }
    }
}
