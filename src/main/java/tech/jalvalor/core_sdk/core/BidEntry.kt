package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.SdkConfigSerializer2
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * One bid record (serial name "h6"; app.ads.SdkConfigSerializer2 reads and writes it).
 */
@Keep
@Serializable(with = SdkConfigSerializer2::class)
data class BidEntry(
    val ampStatus: String = "",
    val modelSize: Long = 0L,
    val modelType: Double = 0.0,
    val modelLoadingTime: Long = 0L,
    val cctName: Double = 0.0,
    val countryId: Double = 0.0,
    val cachedPlayer: String = "",
    val isSDKInited: Double = 0.0
) {
    companion object {
        /** Writes every field, in the serializer's element order. */
        @JvmStatic
        fun writeSelf(self: BidEntry, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.ampStatus)
            output.encodeLongElement(serialDesc, 1, self.modelSize)
            output.encodeDoubleElement(serialDesc, 2, self.modelType)
            output.encodeLongElement(serialDesc, 3, self.modelLoadingTime)
            output.encodeDoubleElement(serialDesc, 4, self.cctName)
            output.encodeDoubleElement(serialDesc, 5, self.countryId)
            output.encodeStringElement(serialDesc, 6, self.cachedPlayer)
            output.encodeDoubleElement(serialDesc, 7, self.isSDKInited)
        }
    }
}
