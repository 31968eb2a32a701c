package app.ads

import android.content.Context
import tech.jalvalor.core_sdk.network.ApiClient
import tech.jalvalor.core_sdk.network.DataState

/**
 * The config endpoint: the encrypted ad-unit config of this app for a country, SDK version and
 * user.
 */
internal object ConfigApi {

    suspend fun fetchConfig(context: Context, countryCode: String): DataState<String> =
        ApiClient.request(
            "https://hb.adnetwork.example/user-module/v4/getAppIdAdUnitsMap",
            "GET",
            mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Connection" to "close",
                "requestId" to "sdk_request"
            ),
            mapOf(
                "appId" to context.packageName,
                "country" to countryCode,
                "version" to "1.2.0",
                "uid" to AdEventTracker.userProfile.d
            )
        )
}
