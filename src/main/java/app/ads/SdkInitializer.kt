/*
 * Starts the ad SDK from locally stored settings. It copies ConfigRepository values into AdCache,
 * AdEventReporter and AdEventTracker, then starts CrackleSdk and may chain a crash handler. Next
 * it trims stored SDK entries, resolves the app id and initializes each enabled SSP adapter with
 * keys picked out by prefix. Finally it schedules an error flush when needed and saves ad units in
 * the background. A failed settings read is reported and startup continues, while a failed
 * CrackleSdk.start ends initialize early.
 */
package app.ads

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.ErrorLogger as ErrorReporter
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.CrackleSdk

class SdkInitializer(private val context: Context) {

    suspend fun initialize() {
        try {
            val appSettings = ConfigRepository(context)

            try {
                // A throw here skips the remaining assignments, leaving those fields at whatever
                // they held before.
                AdCache.countryCode.set(appSettings.getCountryCode(context))
                AdCache.config = appSettings.getAdUnits()
                AdCache.requestConfig = appSettings.getServerInfo()
                AdCache.mediationConfig = appSettings.getUserInfo()
                appSettings.getInAppBid().cacheBids()
                AdEventReporter.cache = appSettings.getFreqCap()
                AdEventTracker.sdkData = appSettings.getSdkData()
                AdEventTracker.serverData = appSettings.getServerData()
            } catch (ex: Throwable) {
                ErrorReporter.report(ex.stackTraceToString(), "GETTING_LOCAL_DATA_EXCEPTION")
            }

            try {
                // Only a failure outside the inner handler-setup try reaches the outer catch,
                // which returns before any adapter is initialized.
                CrackleSdk.start(context)
                try {
                    if (AdCache.config.reportCrashes) {
                        // The existing handler is captured so handleUncaughtException can forward
                        // crashes to it.
                        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
                        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                            handleUncaughtException(previousHandler, thread, throwable)
                        }
                    }
                } catch (ex: Throwable) {
                    ErrorReporter.report(ex.stackTraceToString(), "UncaughtExceptionHandler_SETUP_EXCEPTION")
                }
            } catch (ex: Throwable) {
                ErrorReporter.report(ex.stackTraceToString(), "INIT_CRACKLE_SDK_EXCEPTION")
                return
            }

            try {
                try {
                    // Keeps only entries whose sspName passes isDateWithinDays(15), in a fresh
                    // CopyOnWriteArrayList; on failure the entries stay unchanged.
                    AdEventTracker.sdkData.entries = AdConfig(
                        CopyOnWriteArrayList(
                            AdEventTracker.sdkData.entries.backing
                                .filter { it.sspName.isDateWithinDays(15) },
                        ),
                    )
                } catch (ex: Throwable) {
                    ErrorReporter.report(ex.stackTraceToString(), "REMOVED_DATA_EXCEPTION")
                }

                // A non-empty crackleKey is used first; otherwise the manifest meta-data value
                // crackle_key is read, or an empty string when it is absent.
                val appId = AdCache.config.crackleKey.ifEmpty {
                    context.packageManager
                        ?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                        ?.metaData
                        ?.getString("crackle_key")
                        .orEmpty()
                }
                // The ad-unit statistics are reported under this id (AdUnitSaveJob).
                AdEventTracker.store.appId = appId

                // Only adapters whose name is listed in enabledSsps are initialized. Example: id
                // "3" uses prefix "s3=", while id "9" uses "s2=".
                AdCache.sspClassExist.toList()
                    .filter { pair -> AdCache.config.enabledSsps.backing.contains(pair.second.name) }
                    .forEach { pair ->
                        val (sspId, sspAdapter) = pair
                        // Ids 9, 12 and 15 read their keys from another slot
                        val prefix = when (sspId) {
                            "9" -> "s2="
                            "12" -> "s5="
                            "15" -> "s6="
                            else -> "s${sspId}="
                        }
                        // A throw here stops the remaining adapters and skips the flush and
                        // ad-unit save below.
                        sspAdapter.init(
                            context,
                            AdCache.extractValue(appId, prefix),
                            AdCache.extractNestedValue(AdCache.config.sspParams, prefix),
                            AdCache.config.initMode,
                            AdEventTracker.sdkData.userProfile,
                            SdkInitAction(context, lazyOf(sspAdapter)),
                        )
                    }

                // While validUntil has not passed, a flush is scheduled only when the stored
                // sdkVersion differs from "1.2.0"; after it passes, a flush is always scheduled.
                if (AdCache.config.validUntil >= System.currentTimeMillis()) {
                    if (AdEventTracker.sdkData.sdkVersion != "1.2.0") ErrorReporter.scheduleFlush(context)
                } else {
                    ErrorReporter.scheduleFlush(context)
                }

                // setAdUnits is not awaited, so initialize returns before it finishes.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                    appSettings.setAdUnits()
                }
            } catch (ex: Throwable) {
                ErrorReporter.report(ex.stackTraceToString(), "INIT_CRACKLE_SDK_EXCEPTION")
            }
        } catch (ex: Throwable) {
            ErrorReporter.report(ex.stackTraceToString(), "INIT_CRACKLE_SDK_EXCEPTION")
        }
    }

    companion object {
        /**
         * Example: an OutOfMemoryError whose trace mentions tech.jalvalor is reported as
         * OUT_OF_MEMORY_ERROR.
         */
        private fun handleUncaughtException(
            previousHandler: Thread.UncaughtExceptionHandler?,
            thread: Thread,
            throwable: Throwable,
        ) {
            // Only traces mentioning "tech.jalvalor" are reported. reportCrashes is checked again
            // because the config may have changed since the handler was installed.
            if (throwable.stackTraceToString().contains("tech.jalvalor") && AdCache.config.reportCrashes) {
                ErrorReporter.report(
                    "thread=$thread&throwable=${throwable.stackTraceToString()}",
                    if (throwable is OutOfMemoryError) {
                        "OUT_OF_MEMORY_ERROR"
                    } else {
                        "UncaughtExceptionHandler_EXCEPTION"
                    },
                )
                try {
                    // A reported crash reaches the previous handler one second later; an
                    // interrupted sleep is ignored.
                    Thread.sleep(1000)
                } catch (_: Throwable) {
                }
            }
            // The previous handler, if any, gets every crash, whether or not it was reported.
            previousHandler?.uncaughtException(thread, throwable)
        }
    }
}
