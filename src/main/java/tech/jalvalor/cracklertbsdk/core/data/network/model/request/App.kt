package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** The host app, as sent with each bid request. */
@Keep
@Serializable
data class App(val packageName: String, val versionName: String?)
