package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.BaseConfigSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * A network's base settings: ids, floor and refresh interval (serial name "b1"; app.ads.BaseConfigSerializer reads and writes it).
 */
@Keep
@Serializable(with = BaseConfigSerializer::class)
data class BaseConfig(
    val adNetwork: String = "",
    val adType: String = "",
    val adSize: String = "",
    val baseFloor: Double = 0.0,
    val refreshInterval: Long = 0L,
    val migNetwork: String = ""
) {
    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun writeSelf(self: BaseConfig, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.adNetwork)
            output.encodeStringElement(serialDesc, 1, self.adType)
            output.encodeStringElement(serialDesc, 2, self.adSize)
            output.encodeDoubleElement(serialDesc, 3, self.baseFloor)
            output.encodeLongElement(serialDesc, 4, self.refreshInterval)
            output.encodeStringElement(serialDesc, 5, self.migNetwork)
        }
    }

    /** The fields under the names of a stored in-app bid (ConfigWrapper's elements, read by BidCacheHelper). */
    val id: String get() = adNetwork
    val adUnitId: String get() = adType
    val payload: String get() = adSize
    val price: Double get() = baseFloor
    val expiresAt: Long get() = refreshInterval
    val sspName: String get() = migNetwork
}
