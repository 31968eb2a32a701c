package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import app.ads.CopyOnWriteList
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The SDK's own stored state (ConfigRepository's "sdk_data_info"): a holds the ad-unit statistics
 * of each day (AdUnitSaveJob sends the days before today), b the app id they are reported for,
 * c the SDK version that last stored a config, d the user id (made once, then kept), e when the
 * statistics were last sent (epoch ms).
 */
@Keep
@Serializable
data class SdkData(
    var a: CopyOnWriteList<BannerInfo> = CopyOnWriteList(),
    var b: String = "",
    var c: String = "",
    val d: String = UUID.randomUUID().toString(),
    var e: Long = 0L
) {
    /** The fields under the names SdkInitializer, AdUnitSaveJob and the reporters read. */
    var entries: CopyOnWriteList<BannerInfo>
        get() = a
        set(value) { a = value }
    val adUnits: CopyOnWriteList<BannerInfo> get() = a
    var appId: String
        get() = b
        set(value) { b = value }
    val sdkVersion: String get() = c
    val userProfile: String get() = d
    val userId: String get() = d
    var lastTimestamp: Long
        get() = e
        set(value) { e = value }
}
