/*
 * Provides a fallback ad configuration and a DataStore for stored configs. buildDefaultConfig
 * lists one AdUnitInfo per ad format, each keyed by the format's name and given an ad unit path
 * under /NETWORK_CODE/default/. It wraps the list in an AdConfig and returns it as the b field of
 * the SDK's CacheConfig. The Context.dataStore extension stores its data in the file
 * default_ad_configs through DefaultAdConfigSerializer, and randomAlphanumeric uses neither.
 */
package app.ads

import android.content.Context

import androidx.datastore.dataStore

import java.util.concurrent.CopyOnWriteArrayList

import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CacheConfig as SdkConfig

object DefaultAdConfigs {
    /**
     * The delegate builds the DataStore once, on first access, and returns that same instance for
     * every Context afterward. DataStore expects only one active instance per file, so this file
     * name should not get a second delegate.
     */
    val Context.dataStore by dataStore(fileName = "default_ad_configs",
        serializer = DefaultAdConfigSerializer())

    fun randomAlphanumeric(): String {
        // There are 62 symbols: a-z, A-Z and 0-9. Each of the 10 characters is drawn independently
        // from the default Random, so two calls can return the same string.
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return buildString {
            repeat(10) { append(chars.random()) }
        }
    }

    fun buildDefaultConfig(): SdkConfig {
        // Some formats are built before their name is read (B(), AB(0, ""), CB(0, 0) and the U
        // variants). Several entries share au "DefaultBanner", and some also share a path; for
        // example, B, LeB and U all use BAN_0050_0320_1. The CopyOnWriteArrayList can be iterated
        // while it is modified without a ConcurrentModificationException.
        val adConfig = AdConfig(
            backing = CopyOnWriteArrayList(listOf(
                AdUnitInfo(
                    id = AdFormat.AO.name,
                    au = "DefaultAppOpen",
                    ai = "/NETWORK_CODE/default/APO_9999_9999_1"
                ),
                AdUnitInfo(
                    id = AdFormat.I.name,
                    au = "DefaultInterstitial",
                    ai = "/NETWORK_CODE/default/INT_9999_9999_1"
                ),
                AdUnitInfo(
                    id = AdFormat.R.name,
                    au = "DefaultRewardedVideo",
                    ai = "/NETWORK_CODE/default/RWD_9999_9999_1"
                ),
                AdUnitInfo(
                    id = AdFormat.RI.name,
                    au = "DefaultRewardedInterstitial",
                    ai = "/NETWORK_CODE/default/RWI_9999_9999_1"
                ),
                AdUnitInfo(
                    id = AdFormat.N.name,
                    au = "DefaultNative",
                    ai = "/NETWORK_CODE/default/NAT_0001_0001_1"
                ),
                AdUnitInfo(
                    id = AdFormat.B().name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0050_0320_1"
                ),
                AdUnitInfo(
                    id = AdFormat.LB().name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0100_0320_1"
                ),
                AdUnitInfo(
                    id = AdFormat.RB.name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0250_0300_1"
                ),
                AdUnitInfo(
                    id = AdFormat.LeB.name, au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0050_0320_1"
                ),
                AdUnitInfo(
                    id = AdFormat.AB(0, "").name, au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/ADP_0001_0001_1"
                ),
                AdUnitInfo(
                    id = AdFormat.CB(0, 0).name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/CUS_0001_0001_1"
                ),
                AdUnitInfo(
                    id = AdFormat.U().name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0050_0320_1"
                ),
                AdUnitInfo(
                    id = AdFormat.LU().name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0100_0320_1"
                ),
                AdUnitInfo(
                    id = AdFormat.RU.name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0250_0300_1"
                ),
                AdUnitInfo(
                    id = AdFormat.LeU.name, au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/BAN_0050_0320_1"
                ),
                AdUnitInfo(
                    id = AdFormat.AU(0, "").name, au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/ADP_0001_0001_1"
                ),
                AdUnitInfo(
                    id = AdFormat.CU(0, 0).name,
                    au = "DefaultBanner",
                    ai = "/NETWORK_CODE/default/CUS_0001_0001_1"
                )
            )),
        )

        // Only b is given, so every other CacheConfig parameter keeps its default.
        return SdkConfig(b = adConfig)
    }
}
