package network

import android.content.Context
import app.vast.TrackerUrlHelper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import parsing.JsonProvider
import rtb.RtbAdStatistics
import sg.SdkBootstrap
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.App
import tech.jalvalor.core_sdk.network.DataState
import tg.ReadyCallback

/**
 * The RTB SDK's link to its bid source: bid requests, the remote error log and the bid
 * response's trackers. The bid source's base URL is the system property [BID_URL_PROPERTY]
 * (no bid URL ships with the SDK; unset, every request is a no fill).
 */
object ErrorLogger {
    const val BID_URL_PROPERTY = "cracklertbsdk.bid.url"

    /** Set from each decoded bid's `logEnabled`; [logError] sends nothing while it is false. */
    @JvmField
    val logEnabled = AtomicBoolean(false)

    private val client = OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()
    private val jsonType = "application/json".toMediaType()

    private fun baseUrl() = System.getProperty(BID_URL_PROPERTY)?.trimEnd('/')

    /**
     * Asks the bid source for one bid on [adUnitId] at or above [floor] for [formatCode]
     * (1 banner with [sizes], 2 interstitial, 3 rewarded, 4 native). The result's data is the
     * `BidResponse` JSON, or null for no fill (HTTP 204, an error or no bid URL).
     */
    suspend fun fetchBidResponse(
        context: Context,
        adUnitId: String,
        floor: Double,
        formatCode: Int,
        sizes: List<AdSize>?,
    ): DataState<String> = withContext(Dispatchers.IO) {
        val base = baseUrl() ?: return@withContext DataState.error<String>("no bid url")
        val body = buildJsonObject {
            put("adUnitId", adUnitId)
            put("floor", floor)
            put("format", formatCode)
            sizes?.let { list -> put("sizes", JsonArray(list.map { JsonPrimitive("${it.width}x${it.height}") })) }
            val app = ReadyCallback.app
            if (app != null) put("app", JsonProvider.json.encodeToJsonElement(App.serializer(), app)) else put("app", context.packageName)
            put("pubId", RtbAdStatistics.pubId.get())
            put("consent", ReadyCallback.user.consent)
            put("gdpr", ReadyCallback.regulation.gdpr)
            put("gpp", ReadyCallback.regulation.gpp)
            put("usPrivacy", ReadyCallback.regulation.usPrivacy)
            put("coppa", CrackleRtbSdk.coppa.get())
            put("ua", SdkBootstrap.userAgent)
        }
        val request = Request.Builder().url("$base/bid").post(body.toString().toRequestBody(jsonType)).build()
        try {
            client.newCall(request).execute().use { response ->
                val json = response.body?.string()
                if (response.code == 200 && !json.isNullOrEmpty()) DataState.success(json)
                else DataState.error("no fill (HTTP ${response.code})")
            }
        } catch (e: Exception) {
            DataState.error(e.toString())
        }
    }

    suspend fun fetch(context: Context, adUnitId: String, floor: Double, formatCode: Int, sizes: List<AdSize>?) =
        fetchBidResponse(context, adUnitId, floor, formatCode, sizes)

    suspend fun fetchBid(context: Context, adUnitId: String, floor: Double, formatCode: Int, sizes: List<AdSize>?) =
        fetchBidResponse(context, adUnitId, floor, formatCode, sizes)

    /**
     * Sends an error report about the ad [adId] (from its impression tracker) to the bid
     * source's `/log`, in the background, when the last bid enabled logging.
     */
    fun logError(adId: String, details: String, errorType: String) {
        val base = baseUrl() ?: return
        if (!logEnabled.get()) return
        val body = buildJsonObject {
            put("adId", adId)
            put("details", details)
            put("errorType", errorType)
        }
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                client.newCall(Request.Builder().url("$base/log").post(body.toString().toRequestBody(jsonType)).build())
                    .execute().close()
            }
        }
    }

    fun log(adId: String, details: String, errorType: String) = logError(adId, details, errorType)
    fun report(adId: String, details: String, errorType: String) = logError(adId, details, errorType)
    fun reportError(adId: String, details: String, errorType: String) = logError(adId, details, errorType)

    /** Fires one of the bid response's trackers ([url] may carry `$TS`); null or empty does nothing. */
    fun track(url: String?) {
        if (!url.isNullOrEmpty()) TrackerUrlHelper.fireUrls(listOf(url))
    }

    fun trackUrl(url: String?) = track(url)
    fun sendTrackers(url: String?) = track(url)
    fun logTrackerUrl(url: String?) = track(url)

    /** GETs [url] and returns its body (empty for an error status); network failures are thrown. */
    internal fun get(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body?.string().orEmpty() else ""
        }
}
