package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One event counter of the SDK (an element of ServerData, written by app.ads.ListWrapperSerializer):
 * a is its id ("kind|unit|ssp"), b its count and c its value (prices in hundredths). Both only grow
 * until ServerConfigFetcher sends them.
 */
@Keep
@Serializable
data class ListEntry(val a: String = "", var b: Int = 0, var c: Int = 0) {
    /** The fields under the names the tracker, the fetcher and PreferencesSaver read. */
    val id: String get() = a
    var count: Int
        get() = b
        set(value) { b = value }
    var value: Int
        get() = c
        set(value) { c = value }
    val primaryCount: Int get() = b
    val secondaryCount: Int get() = c

    /** The count as AdMediationManager reads it: requests, and paid impressions (revenue events). */
    val requestCount: Int get() = if (a.startsWith("request|")) b else 0
    val impressionCount: Int get() = if (a.startsWith("revenue|")) b else 0
}
