package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.AdConfigSerializer
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import app.ads.RequestDataSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The stored in-house config (serial name "h3"; app.ads.RequestDataSerializer reads and writes it,
 * ConfigRepository.getInHouseApi builds it as ServerInfo): the overrides b, valid until a and c
 * (epoch milliseconds).
 */
@Keep
@Serializable(with = RequestDataSerializer::class)
data class RequestData(
    val a: Long = 0L,
    val b: CopyOnWriteList<SequenceOverrides> = CopyOnWriteList(),
    val c: Long = 0L
) {
    /** The serializer's constructor: a field whose bit is clear in the seen masks keeps its default. */
    constructor(
        seen0: Int,
        a: Long,
        b: CopyOnWriteList<SequenceOverrides>?,
        c: Long,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        if ((seen0 and 0x1) != 0) a else 0L,
        if ((seen0 and 0x2) != 0 && b != null) b else CopyOnWriteList(),
        if ((seen0 and 0x4) != 0) c else 0L
    )

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: RequestData, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeLongElement(serialDesc, 0, self.a)
            output.encodeSerializableElement(serialDesc, 1, CopyOnWriteListSerializer(AdConfigSerializer), self.b)
            output.encodeLongElement(serialDesc, 2, self.c)
        }
    }

    /** When the server config is next due (a) and when the event counters are next sent (c). */
    val nextConfigFetchAt: Long get() = a
    val nextEventSyncAt: Long get() = c

    /** b, the in-house ads. */
    val inHouseAds: CopyOnWriteList<SequenceOverrides> get() = b

    /** The in-house ads by their ad unit id (AdMediationManager.addAdToQueue matches a won in-house ad). */
    val winPur: Map<String, SequenceOverrides> get() = b.associateBy { it.adUnitId }
}

/** The name AdCache and its readers give the stored in-house config. */
typealias RequestConfig = RequestData
