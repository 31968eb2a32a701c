/*
 * Sends the nonzero event counters and the app details to the server config endpoint. After a
 * response arrives, it subtracts what was sent from the stored counters, refreshes the values
 * through ConfigRepository and passes any nonempty body to it. It runs only when a config fetch or
 * event sync is due, or when bypassCache is set. Any exception is logged and swallowed.
 */
package app.ads

import android.content.Context
import app.ads.AdCache as Utils
import org.json.JSONObject
import tech.jalvalor.core_sdk.core.AdEventUpdate
import tech.jalvalor.core_sdk.core.ServerConfigRequest
import tech.jalvalor.core_sdk.network.ApiClient

class ServerConfigFetcher(
    private val forceRefresh: Boolean,
    private val bypassCache: Boolean,
    private val context: Context
) {
    suspend fun fetch() {

        try {
            val now = System.currentTimeMillis()
            // This is true only when the config fetch is due and forceRefresh is set. It is
            // appended to the URL as "true" or "false".
            var isFetached = Utils.requestConfig.nextConfigFetchAt <= now && forceRefresh
            // For example, if nextEventSyncAt is in the future, bypassCache is false and
            // isFetached is false, the method returns without making a request.
            val shouldFetch = Utils.requestConfig.nextEventSyncAt <= now || bypassCache
            if (!isFetached && !shouldFetch) {
                return
            }

            // counters that are both zero are not reported
            val events = AdEventTracker.store.events.backing
                .filterNot { it.count == 0 && it.value == 0 }
                .map { AdEventUpdate(it.id, it.count, it.value) }

            // fetch the config
            val requestBody = ConfigRepository.json.encodeToString(
                PayloadSerializer, ServerConfigRequest(
                packageName = context.packageName,
                countryCode = Utils.countryCode.get(),
                sdkVersion = "1.2.0",
                values = events
            ))

            val headers = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Connection" to "close",
                "requestId" to "sdk_request"
            )

            val response = ApiClient.makeRequest(url = "https://hb.adserver.example/user-module/getServerConfig/" + isFetached, method = "POST", headers = headers, body = JSONObject(requestBody))
            // A null body ends the method before the counters change, so the same counts are sent
            // again on the next run.
            val value = response.data as String?
            if (value == null) {
                return
            }

            // update the old value
            val reportedById = events.associateBy { it.id }
            // The code subtracts instead of zeroing so that increments made during the request are
            // kept. For example, a count that reached 7 after 5 were reported becomes 2.
            for (saved in AdEventTracker.store.events.backing) {
                val reported = reportedById[saved.id]
                if (reported != null) {
                    saved.count = saved.count - reported.count
                    saved.value = saved.value - reported.value
                }
            }

            val repository = ConfigRepository(context)
            repository.updateValues()

            // A "[]" body or an empty body leaves only the updateValues refresh.
            if (value != "[]" && value.isNotEmpty()) {
                repository.getInHouseApi(value)
            }


        } catch (error: Throwable) {
            ErrorLogger.logError(error.stackTraceToString(), "IN_HOUSE_API_EXCEPTION")
        }
    }
}
