/*
 * Posts a snapshot of the pending error logs as a JSON array, and removes the sent logs from the
 * queue when the response carries data.
 */
package app.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer
import org.json.JSONArray
import tech.jalvalor.core_sdk.network.ApiClient

internal suspend fun CoroutineScope.sendFailLogs() {

    try {
        // toList copies the queue first, so encoding works on a fixed list while other code keeps
        // adding logs.
        val failLog = ErrorLogger.pendingErrorLogs.toList()
        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "Connection" to "close",
            "requestId" to "sdk_request"
        )

        val listStr =
            ConfigRepository.json.encodeToString(
                ListSerializer(
                    ErrorLogSerializer
                ), failLog
            )
        val response = ApiClient.post(
            url = "https://adlogger.example/logger/v1/saveAdFailLog",
            method = "POST",
            headers = headers,
            data = JSONArray(listStr)
        )



        // A response with null data leaves the logs queued for a later call.
        if (response.data != null) {
            failLog.forEach { ErrorLogger.pendingErrorLogs.remove(it) }
        }
    } catch (e: Throwable) {
        // Failures are ignored; the logs stay queued for the next attempt
    }
}
