package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One event counter of a ServerConfigRequest: the event's id and how much its count and value
 * grew since the last report.
 */
@Keep
@Serializable
data class AdEventUpdate(val id: String, val count: Int, val value: Int)
