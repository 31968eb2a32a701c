/*
 * Collects ErrorLog entries in a shared concurrent set and sends them to the backend through
 * sendFailLogs (SendFailLogs.kt), launched on Dispatchers.IO in the process lifecycle scope.
 * sendErrorLog is the entry point. It checks the config switch, adds device and runtime fields to
 * the request body, buffers the entry unless its endpoint equals the fixed string, and then
 * launches a send. init registers a NetworkMonitor callback that launches the same send whenever
 * entries are waiting, so that second trigger exists only after init has run with a Context.
 */
package app.ads

import android.content.Context
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.AdCache as Utils
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.ErrorLog

/**
 * Batches error / failure logs and flushes them to the backend:
 *  - buffers entries into an in-memory set,
 *  - no-ops entirely when the config disables logging,
 *  - otherwise gathers basic device + runtime metadata, annotates the log, and
 *    launches a flush of the accumulated set on the process lifecycle scope.
 *
 * Any failure hit while building or queueing an entry is silently dropped.
 */
internal object ErrorLogger {

    /**
     * Both send paths share this set. As a CopyOnWriteArraySet it accepts adds from any thread
     * while another thread iterates, and an entry equal to one it already holds (by
     * ErrorLog.equals) is stored only once.
     */
    val pendingErrorLogs: CopyOnWriteArraySet<ErrorLog> = CopyOnWriteArraySet()

    fun init(context: Context) {
        // Each time NetworkMonitor invokes this callback while the buffer is non-empty, a send is
        // launched; with nothing buffered the callback does nothing.
        NetworkMonitor(context) {
            if (pendingErrorLogs.isNotEmpty()) {
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                    sendFailLogs()
                }
            }
        }
    }

    /**
     * All parameters after type default to empty strings, so callers such as the lifecycle and bid
     * code pass only a stack trace and a type.
     */
    fun sendErrorLog(
        errorMessage: String,
        type: String,
        errorCode: String = "",
        requestBody: String = "",
        requestHeaders: String = "",
        requestParams: String = "",
        requestEndpoint: String = "",
    ) {
        // Master off-switch: a disabled config stops all logging.
        if (!Utils.config.isErrorLogEnabled) return

        // Any throwable while building or adding the entry is swallowed. Execution then still
        // reaches the send launch below, even when the buffer is empty.
        runCatching {
            // If any metadata read throws, the inner runCatching falls back to the unchanged
            // requestBody. On success the result starts with '&' and ends with the caller's body,
            // e.g. '&apiLevel=…&model=…&threadCountAlive=…&requestBody=<body>'.
            val extendedRequestBody = runCatching {
                buildString {
                    append("&apiLevel=${Build.VERSION.SDK_INT}")
                    append("&osVersion=${Build.VERSION.RELEASE}")
                    append("&manufacturer=${Build.MANUFACTURER}")
                    append("&brand=${Build.BRAND}")
                    append("&model=${Build.MODEL}")
                    append("&device=${Build.DEVICE}")
                    append("&hardware=${Build.HARDWARE}")
                    append("&product=${Build.PRODUCT}")
                    append("&memoryMax=${Runtime.getRuntime().maxMemory()}")
                    append("&memoryTotal=${Runtime.getRuntime().totalMemory()}")
                    append("&memoryFree=${Runtime.getRuntime().freeMemory()}")
                    append("&availableProcessors=${Runtime.getRuntime().availableProcessors()}")
                    // Each Thread.getAllStackTraces call takes a fresh snapshot, so threadCount
                    // and threadCountAlive can come from different moments. The alive count keeps
                    // only live, non-daemon threads.
                    append("&threadCount=${Thread.getAllStackTraces().size}")
                    append("&threadCountAlive=${
                        Thread.getAllStackTraces().keys.count { it.isAlive && !it.isDaemon }
                    }")
                    append("&requestBody=$requestBody")
                }
            }.getOrElse { requestBody }

            // Calls whose endpoint equals this fixed string are not buffered, but the empty check
            // and the send below still run for them.
            if (!requestEndpoint.equals("https://adsdk.example/logger/v1/saveAdFailLog")) {
                val typesWithoutVersionPrefix = listOf(
                    "UncaughtExceptionHandler_EXCEPTION",
                    "FIREBASE_SETUP_ISSUE",
                    "FIREBASE_VERSION_NOT_EXIST",
                    "SSP_NOT_ADDED_DUE_TO_VERSION_MISMATCH",
                    "RESPONSE_DECRYPT_ERROR",
                )
                // errorMsg is cut to at most 60000 characters, an empty package name is sent as
                // 'unknown', and isGetDataPresent is the string 'true' or 'false'.
                pendingErrorLogs.add(
                    ErrorLog(
                        errorMsg = errorMessage.take(60000),
                        errorCode = errorCode,
                        adId = Utils.packageName.get().ifEmpty { "unknown" },
                        version = (if (type in typesWithoutVersionPrefix) "" else "0.") +
                            "1.2.0",
                        type = type,
                        // A non-zero config timestamp means the data is present.
                        isGetDataPresent = (Utils.config.timestamp != 0L).toString(),
                        userId = AdEventTracker.userData.userId,
                        requestBody = extendedRequestBody,
                        requestHeaders = requestHeaders,
                        requestParams = requestParams,
                        requestEndpoint = requestEndpoint,
                    ),
                )
            }
            // Because runCatching is inline, this return leaves sendErrorLog itself, so an empty
            // buffer launches no send.
            if (pendingErrorLogs.isEmpty()) return
        }

        // The network call runs on Dispatchers.IO in the process lifecycle scope, so the caller
        // never waits for it.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            sendFailLogs()
        }
    }

    /** The names that other callers give sendErrorLog; each logs the same ErrorLog. */
    fun report(
        errorMessage: String,
        type: String,
        errorCode: String = "",
        requestBody: String = "",
        requestHeaders: String = "",
        requestParams: String = "",
        requestEndpoint: String = "",
    ) = sendErrorLog(errorMessage, type, errorCode, requestBody, requestHeaders, requestParams, requestEndpoint)

    fun log(message: String, localType: String) = sendErrorLog(message, localType)

    fun logError(message: String, type: String) = sendErrorLog(message, type)

    fun reportError(message: String, type: String) = sendErrorLog(message, type)

    fun handleException(message: String, type: String) = sendErrorLog(message, type)

    fun callLog(message: String, code: String) = sendErrorLog(message, code)

    /**
     * Fetches the ad-unit config again (ConfigFetcher, with backoff retry): SdkInitializer calls it
     * when the stored config has expired or came from another SDK version, setCountryCode when the
     * country changes.
     */
    fun scheduleFlush(context: Context) = sendConfigFetchRequest(context, 0)

    fun refresh(context: Context) = sendConfigFetchRequest(context, 0)

    /** adType is the SSP's "ssp=...&sv=..." parameters, sent as the request parameters. */
    fun logException(message: String, type: String, adType: String = "") =
        sendErrorLog(message, type, requestParams = adType)
}
