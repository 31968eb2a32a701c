package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * The body of the server-config request (serial name "i5"; app.ads.PayloadSerializer writes it):
 * the app, its country, the SDK version and the event counters not yet reported.
 */
@Keep
data class ServerConfigRequest(
    val packageName: String,
    val countryCode: String,
    val sdkVersion: String,
    val values: List<AdEventUpdate>
)
