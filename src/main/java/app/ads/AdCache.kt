/*
 * Holds the SDK's process-wide ad state in one singleton: the current ad, request and mediation
 * configs, the SSP adapters by name, and the list of cached ads with their expiry times.
 * scheduleExpiry arms one timer for the earliest expiry. When that timer fires, removeExpiredAds
 * releases each expired banner or native ad through its SSP, asks FloorPriceUtils to reload the
 * unit, and arms the timer again. Lookups such as shouldCacheAd and findAdUnitInfo read config and
 * cachedAds, and buildReportingBundle builds the key-value pairs for an SSP. The collections are
 * concurrent or copy-on-write and the configs are volatile, so several threads can read and
 * replace them.
 */
package app.ads

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlin.random.Random
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CryptoKeys
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.MediationConfig
import tech.jalvalor.core_sdk.core.PlacementInfo
import tech.jalvalor.core_sdk.core.RequestConfig
import tech.jalvalor.core_sdk.ssp.SSP

object AdCache {

    /**
     * Starts empty and is also exposed as packageName.
     */
    val currentKey = AtomicReference("")
    val adCacheMap = ConcurrentHashMap<String, Any>()
    val sspByName = ConcurrentHashMap<String, SSP>()
    /**
     * Ads ready to serve, each with an expiresAt in epoch millis. It is copy-on-write, so filter
     * and minOf walk a snapshot while other threads add or remove ads.
     */
    val cachedAds = CopyOnWriteArrayList<CachedAd>()
    val pendingAds = CopyOnWriteArrayList<CachedAd>()
    val counters = ConcurrentHashMap<String, Int>()

    /**
     * The first buildReportingBundle call clears this flag, so the cohort is sent at most once per
     * process.
     */
    val firstRequest = AtomicBoolean(true)
    val contentUrl = AtomicReference("")
    val contentUrlMode = AtomicReference("default")

    @Volatile
    var config = DefaultAdConfigs.buildDefaultConfig()

    @Volatile
    var requestConfig = RequestConfig()

    @Volatile
    var mediationConfig = MediationConfig()

    @Volatile
    var flags = GamParameters(false, false)
    /**
     * The single pending expiry timer; scheduleExpiry cancels it before it arms a new one.
     */
    var expiryTask: ScheduledFuture<*>? = null

    /**
     * Builds a new formatter on each call, because SimpleDateFormat is not thread-safe.
     */
    fun getUtcDateString(): String {
        val nowMillis = System.currentTimeMillis()
        val date = Date(nowMillis)
        val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    /** Whether the unit keeps ads cached at all (a nonzero cache count). */
    fun isAutoCacheEnabled(adUnitInfo: AdUnitInfo): Boolean = adUnitInfo.cacheMode != 0

    /**
     * Returns true only when the unit caches ads and no cached ad matches both its format and its
     * ad unit id. AdLoadCallback uses this to trigger onCacheEmpty. Any exception is logged and
     * returns false.
     */
    fun shouldCacheAd(adUnitInfo: AdUnitInfo): Boolean {
        return try {
            if (adUnitInfo.cacheMode == 0) return false

            val id = adUnitInfo.format
            val unitId = adUnitInfo.adUnitId

            cachedAds.filter { it.adUnitInfo.format == id && it.adUnitInfo.adUnitId == unitId }.isEmpty()
        } catch (ex: Throwable) {
            ErrorLogger.handleException(ex.stackTraceToString(), "SHOULD_CACHE_AD_EXCEPTION")
            false
        }
    }

    /**
     * Matches the cache key against the unit ids of that format on the fourth-from-last and last
     * underscore-separated parts. For example, key a_b_c_d_e matches unit x_b_y_z_e on b and e. A
     * null or empty key, or no match, gives the first unit of the format. If there is none,
     * first() throws, the exception is logged, and a default AdUnitInfo is returned.
     */
    fun findAdUnitInfo(adFormat: AdFormat, cacheKey: String?): AdUnitInfo {
        try {
            val allUnits = config.adUnits.items.filter { it.format == adFormat.name }

            if (cacheKey.isNullOrEmpty()) {
                return allUnits.first()
            }

            val keyParts = cacheKey.split("_")

            return allUnits.firstOrNull { unit ->
                val unitParts = unit.adUnitId.split("_")
                unitParts.size >= 4 && keyParts.size >= 4 &&
                    unitParts[unitParts.size - 4] == keyParts[keyParts.size - 4] &&
                    unitParts.last() == keyParts.last()
            } ?: allUnits.first()
        } catch (ex: Throwable) {
            ErrorLogger.handleException(ex.stackTraceToString(), "GET_AD_UNIT_INFO_EXCEPTION")
        }
        return AdUnitInfo()
    }

    // ── Cache & Lifecycle ──

    fun decrypt(text: String, iv: String): String {
        val key = CryptoKeys.aesKey()
        val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val nonce = Base64.decode(iv, Base64.DEFAULT)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, nonce))
        return String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
    }

    /**
     * Removes what ExpiredBidFilter selects, then arms one timer for the earliest remaining
     * expiresAt. For example, expiries at now+30s and now+90s give a delay of 30000 ms. An empty
     * cache arms no timer. cancel(false) does not interrupt a run already in progress.
     */
    fun scheduleExpiry(context: Context) {
        try {
            expiryTask?.cancel(false)
            cachedAds.removeAll(ExpiredBidFilter)
            if (cachedAds.isEmpty()) return
            val earliest = cachedAds.minOf { it.expiresAt }
            val delay = earliest - System.currentTimeMillis()
            expiryTask = MainThreadRunner.scheduler.schedule({
                removeExpiredAds(context)
            }, delay, TimeUnit.MILLISECONDS)
        } catch (ex: Throwable) {
            ErrorLogger.handleException(ex.stackTraceToString(), "EXPIRY_ADS_EXCEPTION")
        }
    }

    /**
     * Takes out ads whose expiresAt has passed and releases each through the SSP registered under
     * its sspName: a banner stored as a list uses its first element, and a native ad is passed
     * directly. It then reloads that ad's unit and calls scheduleExpiry for the next expiry. An
     * unknown sspName skips the destroy but not the reload.
     */
    fun removeExpiredAds(context: Context) {
        try {
            val expired = cachedAds.filter { it.expiresAt < System.currentTimeMillis() }
            cachedAds.removeAll(expired)

            for (ad in expired) {
                if (ad.adObject is List<*>) {
                    val bannerAd = (ad.adObject as List<*>).firstOrNull()
                    if (bannerAd != null) {
                        sspByName[ad.sspName]?.destroyBannerAd(bannerAd)
                    }
                }
                if (ad.adObject is CrackleNativeAd) {
                    sspByName[ad.sspName]?.destroyNativeAd(ad.adObject as CrackleNativeAd)
                }
                FloorPriceUtils.reloadAd(ad.adUnitInfo, context)
            }
            scheduleExpiry(context)
        } catch (ex: Throwable) {
            ErrorLogger.handleException(ex.stackTraceToString(), "EXPIRY_ADS_INTERNAL_EXCEPTION")
        }
    }

    // ── Reporting ──

    fun extractValue(crackleKey: String, key: String): String {
        for (part in crackleKey.split("~~~")) {
            if (part.contains(key)) {
                return part.substringAfter(key)
            }
        }
        return ""
    }

    /**
     * Works like extractValue but splits on four tildes, so "x:1~~~~y:2" with key "y:" gives "2".
     */
    fun extractNestedValue(classPath: String, key: String): String {
        for (part in classPath.split("~~~~")) {
            if (part.contains(key)) {
                return part.substringAfter(key)
            }
        }
        return ""
    }

    /**
     * Builds the key-value bundle for an SSP, or an empty bundle when the SSP does not accept key
     * values. Optional keys are added only when they have content.
     */
    fun buildReportingBundle(
        context: Context,
        ssp: SSP,
        adUnitId: String,
        referencePrice: Double,
        sequence: String,
        isRefresh: Boolean,
        memoryThreadInfo: List<String>,
    ): Bundle {
        val bundle = Bundle()
        if (!ssp.canPassKeyValueInReporting()) return bundle

        bundle.putString("seq", sequence)
        bundle.putString("v", "1.2.0")
        // Bucket of the user id in the range 1..100
        val uid = (Math.abs(AdEventTracker.userProfile.d.hashCode()) % 100 + 1).toString()
        bundle.putString("uid", uid)
        bundle.putString("x", AdEventTracker.userProfile.d)
        // Draws a fresh random value in 1..100 on each call, independent of uid.
        bundle.putString("rn", Random.nextInt(1, 101).toString())
        bundle.putString("ex", config.experiment)
        bundle.putString("pc", if (isRefresh) "1" else "0")

        val mobileCode = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkCountryIso
        // Uses the network country from TelephonyManager, or "default" when there is no telephony
        // service or the code is empty.
        bundle.putString("cn", if (mobileCode.isNullOrEmpty()) "default" else mobileCode)

        val cs = AdMediationManager.clientSegment
        if (cs.isNotEmpty()) {
            bundle.putString("cs", cs)
        }

        // getAndSet runs first, so the first call uses up the flag even when the prefix check then
        // leaves out co.
        if (firstRequest.getAndSet(false) && !adUnitId.startsWith("/NETWORK_CODE/default/")) {
            bundle.putString("co", config.cohort.toString())
        }

        if (referencePrice > 0.0) {
            // Gives the price in hundredths, rounded up. The tiny epsilon stops floating error
            // from pushing exact values up: 1.23 gives 123, and 1.231 gives 124. A price of zero
            // or less sends no pf.
            val scaledPrice = referencePrice * 100 - 1e-9
            bundle.putString("pf", ceil(scaledPrice).toInt().toString())
        }

        // Applies only to SSPs listed in requestAgentSsps. It looks up the placement registered as
        // "<name>_ra" and sends that placement's id.
        if (config.requestAgentSsps.items.contains(ssp.name)) {
            val raKey = ssp.name + "_ra"
            val adInfo = AdMediationManager.placements[raKey] as PlacementInfo?
            if (adInfo != null) {
                bundle.putString("request_agent", adInfo.placementId)
            }
        }

        // A setting of "1" uses the stored contentUrl, "0" turns the key off, and any other value
        // is used as the URL itself. An empty result is not sent.
        val contentModeUrl = when (config.contentUrlSetting) {
            "1" -> contentUrl.get()
            "0" -> ""
            else -> config.contentUrlSetting
        }
        if (contentModeUrl.isNotEmpty()) {
            bundle.putString("content_url", contentModeUrl)
        }

        // Expects exactly two entries, memory info and then thread info; any other size sends
        // neither.
        if (memoryThreadInfo.size == 2) {
            if (memoryThreadInfo[0].isNotEmpty()) {
                bundle.putString("mi", memoryThreadInfo[0])
            }
            if (memoryThreadInfo[1].isNotEmpty()) {
                bundle.putString("ti", memoryThreadInfo[1])
            }
        }

        return bundle
    }

    /** Every adapter CrackleSdk.initialize loaded, by name, whether or not its init has finished. */
    val sspClassExist = ConcurrentHashMap<String, SSP>()

    /** The ready adapters under the name the loaders read. */
    val sspMap: ConcurrentHashMap<String, SSP> get() = sspByName

    /** The country code the config is fetched for ("" until read from the store or the network). */
    val countryCode = AtomicReference("")
    /**
     * Returns the same AtomicReference as countryCode under a second name.
     */
    val countryCodeRef: AtomicReference<String> get() = countryCode

    /** The app's package name (set by CrackleSdk.initialize), under the name ErrorLogger reads. */
    val packageName: AtomicReference<String> get() = currentKey

    /** The stored in-house config under the name ConfigRepository.getInHouseApi writes. */
    var inHouseConfig: RequestConfig
        get() = requestConfig
        set(value) { requestConfig = value }
}
