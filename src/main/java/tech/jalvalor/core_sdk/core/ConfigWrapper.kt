package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.BaseConfigSerializer
import app.ads.ConfigWrapperSerializer
import app.ads.CopyOnWriteList
import app.ads.CopyOnWriteListSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The stored in-app bids (serial name "b2"; app.ads.ConfigWrapperSerializer reads and writes it):
 * a holds one AdInfo per bid that was still pending when the state was saved.
 */
@Keep
@Serializable(with = ConfigWrapperSerializer::class)
data class ConfigWrapper(val a: CopyOnWriteList<AdInfo> = CopyOnWriteList()) {
    /** The serializer's constructor: a field whose bit is clear in the seen mask keeps its default. */
    constructor(
        seen0: Int,
        a: CopyOnWriteList<AdInfo>?,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(if ((seen0 and 0x1) != 0 && a != null) a else CopyOnWriteList())

    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun `write$Self`(self: ConfigWrapper, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeSerializableElement(serialDesc, 0, CopyOnWriteListSerializer(BaseConfigSerializer), self.a)
        }
    }

    /** The bids under the names PreferencesSaver and BidCacheHelper read. */
    val items: CopyOnWriteList<AdInfo> get() = a
    val slots: CopyOnWriteList<AdInfo> get() = a
}

/** ConfigRepository's name for the stored in-app bids. */
typealias AdNetworkBid = ConfigWrapper

/** One stored in-app bid (b1) under the name PreferencesSaver builds it with. */
typealias AdInfo = BaseConfig
