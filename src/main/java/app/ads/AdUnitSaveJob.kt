package app.ads

import android.content.Context
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.ReportAdUnit
import tech.jalvalor.core_sdk.core.ReportAdUnitData
import tech.jalvalor.core_sdk.core.SaveAdUnitRequest
import tech.jalvalor.core_sdk.network.ApiClient

/**
 * Background job that uploads the stored ad unit statistics to the server.
 *
 *   - Only runs when more time than the configured interval has passed since the last upload
 *   - Uploads the entries that are not saved yet and are not from the current day
 *   - Skips the request if there is neither an ad unit row nor a data source row
 *   - On success: updates the last upload time, marks every entry other than today's
 *     as saved and persists the state
 */
class AdUnitSaveJob(private val context: Context, private val cache: ConfigRepository) {

    /**
     * Each call sends at most one request and throws only on cancellation; any other failure just ends the run.
     */
    suspend fun run() {
        try {
            val now = System.currentTimeMillis()
            // The interval counts as passed only when strictly more than expiry milliseconds have
            // gone by. An upload at 10_000 with expiry 5_000 blocks runs until after 15_000.
            if (now - AdEventTracker.store.lastTimestamp <= AdCache.config.expiry) return

            // Entries keyed with this date are still collecting today's numbers, so they are held
            // back until a later day.
            val todayStr = AdCache.getUtcDateString()
            // With geo disabled, every row carries an empty string in this field.
            val countryCode = if (AdCache.config.geoEnabled) AdCache.countryCode.get() else ""

            // Unsaved entries from previous days
            val eligibleTriple = AdEventTracker.store.adUnits
                .filter { !it.c && it.a != todayStr }

            // One report row per ad unit
            val adUnitReportData = eligibleTriple.flatMap { triple ->
                triple.b.map { inner ->
                    ReportAdUnit(
                        context.packageName.toString(),
                        "1.2.0",
                        AdEventTracker.store.appId,
                        AdCache.config.sdkKey,
                        AdMediationManager.mediationId,
                        countryCode,
                        triple.a,
                        inner.a,
                        inner.b.a.toString(),
                        inner.b.b.toString(),
                        inner.b.c.toString(),
                        inner.b.d.toString(),
                        inner.c.a.toString(),
                        inner.c.b.toString(),
                        inner.c.c.toString(),
                        inner.d.a.toString(),
                        inner.d.b.toString(),
                        inner.d.c.toString(),
                        inner.e.toString(),
                        inner.f.toString()
                    )
                }
            }

            // One row per data source of each ad unit
            val adUnitData = eligibleTriple.flatMap { triple ->
                triple.b.flatMap { inner ->
                    inner.g.map { creative ->
                        ReportAdUnitData(
                            context.packageName.toString(),
                            "1.2.0",
                            AdEventTracker.store.appId,
                            AdCache.config.sdkKey,
                            AdMediationManager.mediationId,
                            countryCode,
                            triple.a,
                            inner.a,
                            creative.a,
                            creative.b.a.toString(),
                            creative.b.b.toString(),
                            creative.b.c.toString(),
                            creative.b.d.toString(),
                            creative.c.a.toString(),
                            creative.c.b.toString(),
                            creative.c.c.toString(),
                            creative.c.d.toString(),
                            creative.d.a.toString(),
                            creative.d.b.toString(),
                            creative.d.c.toString(),
                            creative.e.a.toString(),
                            creative.e.b.toString(),
                            creative.e.c.toString(),
                            creative.f.toString(),
                            creative.g.toString()
                        )
                    }
                }
            }

            // Nothing to report
            if (adUnitReportData.isEmpty() && adUnitData.isEmpty()) return

            // An early return for empty lists leaves lastTimestamp unchanged, so later runs keep
            // rebuilding the lists until data appears.
            val body = ConfigRepository.json.encodeToString(
                SaveAdUnitRequest.serializer(),
                SaveAdUnitRequest(
                    ad_unit_Report_data = adUnitReportData,
                    ad_unit_data = adUnitData
                )
            )
            // The encoded string is parsed back into a JSONObject because that is the body type
            // the client takes.
            val response = ApiClient.post(
                "https://hb.adserver.example/user-module/v2/saveSDKAdUnitData",
                "POST",
                mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "Connection" to "close",
                    "requestId" to "sdk_request"
                ),
                jsonBody = JSONObject(body)
            )

            // Success is judged only by a non-null data field. Otherwise nothing is marked, and
            // the same entries go out on the next run.
            if (response.data != null) {
                // This is a fresh timestamp taken after the request, not `now`, so a slow request
                // does not shorten the next interval.
                AdEventTracker.store.lastTimestamp = System.currentTimeMillis()
                // Entries are marked by date, not by the list sent. Any non-today entry present at
                // this point becomes saved.
                AdEventTracker.store.adUnits
                    .filter { it.a != todayStr }
                    .forEach { it.c = true }
                // Persists the marks and the timestamp together. If this throws, the in-memory
                // marks stay set.
                cache.updateValues()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Failures are ignored
        }
    }
}
