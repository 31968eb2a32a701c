/*
 * Fetches the remote ad config for the stored country code, persists it, and passes only newly
 * added entries to CrackleSdk. An empty response and a thrown exception are handled the same way.
 * A retry happens only when no config has ever been stored, after a backoff delay, through a
 * NetworkMonitor that sends the request again with an incremented retry count.
 */
package app.ads

import android.content.Context
import app.ads.AdCache as Utils
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdMediationManager as RetryPolicy
import tech.jalvalor.core_sdk.network.DataState

/**
 * Fetches the ad config and stores it. When no config comes back, it waits for
 * a backoff delay and retries once the network is available.
 */
internal class ConfigFetcher(
    private val context: Context,
    private val retryCount: Int,
) {
    suspend fun CoroutineScope.fetch() {
        try {
            val configDataState = suspendCoroutineUninterceptedOrReturn<DataState<String>> {
                AdUnitsFetcher.fetchAdUnitsMap(context, Utils.countryCode.get(), it)
            }
            val responseBody = configDataState.data
            if (responseBody != null) {
                val previousEntries = Utils.config.enabledSsps
                ConfigRepository(context).getApiConfigInfo(responseBody)
                // The comparison relies on the snapshot taken before saveConfig; entries equal to
                // an earlier one are skipped.
                val newEntries = Utils.config.enabledSsps.items.filter { it !in previousEntries.items }
                CrackleSdk.ensureInitialized()
                CrackleSdk.addSspAfterApiCall(context, ArrayList(newEntries))
                return
            }
            // A nonzero lastUpdated means a config is already stored, so this failure gets no
            // retry.
            if (Utils.config.validUntil != 0L) return
            val backoffInterval = RetryPolicy.getRetryDelay(retryCount)
            delay(backoffInterval)
            // The incremented count is passed on, so the next attempt computes its backoff from a
            // higher retry number.
            NetworkMonitor(context) { sendConfigFetchRequest(context, retryCount + 1) }
        } catch (e: Throwable) {
            ErrorLogger.sendErrorLog(e.stackTraceToString(), "GET_API_EXCEPTION")
            if (Utils.config.validUntil != 0L) return
            val backoffInterval = RetryPolicy.getRetryDelay(retryCount)
            delay(backoffInterval)
            NetworkMonitor(context) { sendConfigFetchRequest(context, retryCount + 1) }
        }
    }
}

/**
 * Starts a ConfigFetcher run (retryCount: the attempts so far) on the process scope, off the main
 * thread, through ProcessStartAction.
 */
internal fun sendConfigFetchRequest(context: Context, retryCount: Int) = ProcessStartAction(context, retryCount).invoke()
