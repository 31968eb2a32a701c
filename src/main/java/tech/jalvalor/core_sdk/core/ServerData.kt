package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.CopyOnWriteList
import app.ads.ListWrapperSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The SDK's event counters as stored (serial name "h1"; app.ads.ListWrapperSerializer reads and
 * writes it): a holds one ListEntry per event kind, ad unit and SSP.
 */
@Keep
@Serializable(with = ListWrapperSerializer::class)
data class ServerData(val a: CopyOnWriteList<ListEntry> = CopyOnWriteList()) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: CopyOnWriteList<ListEntry>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(if ((seen0 and 0x1) != 0 && a != null) a else CopyOnWriteList())

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: ServerData, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, CopyOnWriteList.serializer(ListEntry.serializer()), self.a)
        }
    }

    /** The counters under the name PreferencesSaver reads. */
    val items: CopyOnWriteList<ListEntry> get() = a
}

/** The serializer's name for ServerData. */
typealias h1 = ServerData
