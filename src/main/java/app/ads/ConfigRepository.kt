/*
 * Keeps the ad SDK's configuration and state in one Preferences DataStore, mostly as JSON strings
 * encoded with the shared Json instance. getApiConfigInfo and getInHouseApi split a key, decrypt
 * the server payload through Utils (AdCache) and expand it into a CacheConfig or a RequestData.
 * They then assign the result to Utils' in-memory field before writing it to the store. The get*
 * readers return the stored value or a newly built default, logging failures other than
 * IOException. getInAppBid also removes its entry, and setAdUnits and loadAds write the in-memory
 * state back through PreferencesSaver.
 */
package app.ads

import android.content.Context
import android.telephony.TelephonyManager
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.ads.AdCache as Utils
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdNetworkBid
import tech.jalvalor.core_sdk.core.AdSource
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.ApiConfig
import tech.jalvalor.core_sdk.core.SequenceOverrides as AppsOverrider
import tech.jalvalor.core_sdk.core.CacheConfig
import tech.jalvalor.core_sdk.core.FreqCap
import tech.jalvalor.core_sdk.core.InHouseConfig
import tech.jalvalor.core_sdk.core.SdkData
import tech.jalvalor.core_sdk.core.ServerData
import tech.jalvalor.core_sdk.core.RequestData as ServerInfo
import tech.jalvalor.core_sdk.core.UserInfo

/**
 * Holds only the application context; every read and write goes through the companion's dataStore
 * extension, so all instances use the same named preferences file.
 */
class ConfigRepository(private val appContext: Context) {

    /**
     * Returns the stored code when there is one, treating a read failure like a missing value.
     * Otherwise it takes the network country from the telephony service and writes it back, so
     * later calls are answered from the store.
     */
    suspend fun getCountryCode(context: Context): String {
        try {
            val stored = context.dataStore.data.first()[countryCodeKey]
            if (stored != null) {
                return stored
            }
        } catch (e: Throwable) {
            // IOException (and its subclass FileNotFoundException) is ignored silently; anything
            // else is logged. Either way the method goes on to the telephony lookup.
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_COUNTRY_CODE_EXCEPTION")
            }
        }
        // Nothing stored: fall back to the network country and remember it
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val networkCode = manager?.networkCountryIso
        // A code such as "us" is kept as is; a null manager, a null code or "" becomes "default".
        // That value is stored like a real code, so the telephony lookup is not repeated.
        val code = if (networkCode.isNullOrEmpty()) "default" else networkCode
        setCountryCode(code)
        return code
    }

    /**
     * Any exception thrown before the assignment to Utils.config leaves both the in-memory config
     * and the stored ad_units_info entry unchanged. That includes a bad number, a short string in
     * substring or a decode error, so a response is applied entirely or not at all.
     */
    suspend fun getApiConfigInfo(key: String) {
        try {
            val parts = key.splitAdKey()
            // Returns with nothing changed when either half of the split key is empty.
            if (parts.first.isEmpty() || parts.second.isEmpty()) {
                ErrorLogger.log(parts.first + " - " + parts.second, "GET_API_SAVE_ERROR_API_KEYS")
                return
            }

            val decryptedData = Utils.decrypt(parts.second, parts.first)
            // A decrypted empty JSON object counts as having no configuration, and the method
            // returns before anything is built or stored.
            if (decryptedData == "{}") {
                ErrorLogger.log(parts.first + " - " + parts.second, "GET_API_SAVE_ERROR_EMPTY_RESPONSE")
                return
            }

            // Because ignoreUnknownKeys is set, extra fields in the response do not fail decoding.
            val configData = json.decodeFromString(ApiConfig.serializer(), decryptedData)
            val adUnits = ArrayList<AdUnitInfo>()
            // Each server entry is tested against every template and every format in that
            // template's list. The name test does not depend on the format, so a matching name
            // adds one unit per listed format. For example, a name containing both "BAN_50_320"
            // and "_AND_" adds four units. A name that contains two placeholders adds units for
            // both.
            configData.b.forEach { serverData ->
                adUnitTemplates.forEach { (placeholder, formats) ->
                    val name = serverData.a
                    formats.forEach { format ->
                        if (name.contains(placeholder) && name.contains("_AND_")) {
                            // f and g must be at least two characters long, or substring throws
                            // and the whole configuration is dropped. f keeps its pieces as
                            // strings, so "[a,b]" gives ["a", "b"], and "[]" gives a single empty
                            // string.
                            val rawF = serverData.f
                            val rawG = serverData.g
                            // Both values arrive wrapped in a leading and trailing character
                            val fList = rawF.substring(1, rawF.length - 1).split(",").toMutableList()
                            // Pieces of g that are not numbers become 0 instead of failing, so
                            // "[3,x,]" gives [3, 0, 0].
                            val gList = rawG.substring(1, rawG.length - 1).split(",").map {
                                try {
                                    it.toInt()
                                } catch (e: NumberFormatException) {
                                    0
                                }
                            }.toMutableList()
                            val alIds = ArrayList<Int>()
                            val alRates = ArrayList<Double>()
                            // Only entries with exactly one "-" are kept, so "3-150,7-25,9" gives
                            // ids [3, 7] and rates [1.5, 0.25]. A two-part entry that is not
                            // numeric throws and aborts the whole call.
                            for (entry in serverData.al.split(",")) {
                                val pair = entry.split("-")
                                if (pair.size == 2) {
                                    alIds.add(pair[0].toInt())
                                    alRates.add(pair[1].toDouble() / 100.0)
                                }
                            }
                            // "2,8" gives the pair 2 and 8. Any other number of pieces, including
                            // an empty string, gives -1 and -1.
                            val kRange = serverData.k.split(",")
                            // "10-20" gives 10 and 20; any other shape gives 0 and 0.
                            val axRange = serverData.ax.split("-")
                            // The first five values need at least five pieces and are divided by
                            // 100, or else they are 0.0. The sixth defaults to 0.01 and the eighth
                            // to 0.0. The seventh is true when absent or equal to 1. For example,
                            // "10-20-30-40-50" gives 0.1 through 0.5, then 0.01, true and 0.0.
                            val ayValues = serverData.ay.split("-")
                            // Each source's b, c and d are divided by 100, e is true only for the
                            // exact string "true", and g "a,b" gives a range, or -1 and -1
                            // otherwise.
                            val sources = serverData.l.map { source ->
                                val range = source.g.split(",")
                                AdSource(
                                    source.a,
                                    source.b.toDouble() / 100,
                                    source.c.toDouble() / 100,
                                    source.d.toDouble() / 100,
                                    source.e == "true",
                                    source.f,
                                    if (range.size == 2) range[0].toInt() else -1,
                                    if (range.size == 2) range[1].toInt() else -1,
                                )
                            }
                            // The arguments are positional. The first is the format's name, which
                            // the fallback merge below compares. The third, and ao and aq when
                            // they are not empty, get configData.e as a prefix. Formats found in
                            // defaultAdUnits (by equals) read r and z where the others read i and
                            // y.
                            adUnits.add(
                                AdUnitInfo(
                                    format.name,
                                    name,
                                    configData.e + name,
                                    serverData.h,
                                    serverData.c,
                                    serverData.d.toDouble() / 100,
                                    serverData.e.toDouble() / 100,
                                    SyncList(CopyOnWriteArrayList(fList)),
                                    SyncList(CopyOnWriteArrayList(gList)),
                                    (if (defaultAdUnits.contains(format)) serverData.r else serverData.i).toInt(),
                                    serverData.j.toInt(),
                                    if (kRange.size == 2) kRange[0].toInt() else -1,
                                    if (kRange.size == 2) kRange[1].toInt() else -1,
                                    serverData.m,
                                    serverData.n.toInt(),
                                    serverData.o.toInt(),
                                    SyncList(CopyOnWriteArrayList(sources)),
                                    serverData.p.toInt(),
                                    serverData.q.toInt(),
                                    serverData.s.toInt(),
                                    serverData.t == "true",
                                    serverData.u.toInt(),
                                    serverData.v == "true",
                                    serverData.w,
                                    (if (defaultAdUnits.contains(format)) serverData.z else serverData.y).toInt(),
                                    serverData.aa.toInt(),
                                    serverData.ab.toInt(),
                                    serverData.ac.toInt(),
                                    serverData.ad.toInt(),
                                    serverData.ae.toInt(),
                                    serverData.af,
                                    serverData.ag.toInt(),
                                    serverData.ah,
                                    serverData.ai.toInt(),
                                    serverData.aj,
                                    serverData.ak.toInt(),
                                    SyncList(CopyOnWriteArrayList(alIds)),
                                    SyncList(CopyOnWriteArrayList(alRates)),
                                    serverData.am,
                                    serverData.an.toInt(),
                                    if (serverData.ao.isEmpty()) "" else configData.e + serverData.ao,
                                    serverData.ap.toLong(),
                                    if (serverData.aq.isEmpty()) "" else configData.e + serverData.aq,
                                    serverData.ar.toInt(),
                                    serverData.at.toInt(),
                                    serverData.au,
                                    serverData.av.toInt(),
                                    serverData.aw.toInt(),
                                    if (axRange.size == 2) axRange[0].toInt() else 0,
                                    if (axRange.size == 2) axRange[1].toInt() else 0,
                                    if (ayValues.size >= 5) ayValues[0].toDouble() / 100 else 0.0,
                                    if (ayValues.size >= 5) ayValues[1].toDouble() / 100 else 0.0,
                                    if (ayValues.size >= 5) ayValues[2].toDouble() / 100 else 0.0,
                                    if (ayValues.size >= 5) ayValues[3].toDouble() / 100 else 0.0,
                                    if (ayValues.size >= 5) ayValues[4].toDouble() / 100 else 0.0,
                                    if (ayValues.size >= 6) ayValues[5].toDouble() / 100 else 0.01,
                                    ayValues.size < 7 || ayValues[6].toInt() == 1,
                                    if (ayValues.size >= 8) ayValues[7].toDouble() / 100 else 0.0,
                                    serverData.az,
                                    serverData.ba,
                                    serverData.bb,
                                    serverData.bc,
                                    serverData.bd,
                                    serverData.be,
                                    serverData.bf,
                                    serverData.bg,
                                    serverData.bh,
                                    serverData.bi,
                                    serverData.bj,
                                )
                            )
                        }
                    }
                }
            }

            // Add the bundled ad units whose names the response does not cover
            for (fallback in defaultConfig().b) {
                // Compared by field a, which for parsed units holds the format name, so a fallback
                // is added only when no unit with that value exists yet. Because the list grows
                // inside this loop, a second fallback with the same value is skipped too.
                if (adUnits.none { it.a == fallback.a }) {
                    adUnits.add(fallback)
                }
            }

            // "1,4" gives 1 and 4; any other number of pieces gives -1 for both.
            val seqRange = configData.m.split(",")
            // All six values are read only when there are at least six "-"-separated pieces; with
            // fewer, every value is 0.
            val smartBid = configData.ab.split("-")
            // c is multiplied by a Long factor, so large hour counts do not wrap. g uses a Long
            // factor too: g = 2 gives 7,200,000 ms.
            val sampleCacheConfig = CacheConfig(
                configData.a == "1",
                SyncList(CopyOnWriteArrayList(adUnits)),
                System.currentTimeMillis() + configData.c.toInt() * 3600000L,
                SyncList(CopyOnWriteArrayList(configData.f.split(",").filterNot { it.isBlank() }.toList())),
                configData.g.toInt() * 3600 * 1000L,
                configData.h == "true",
                configData.i == "true",
                configData.j.toDouble() / 100,
                configData.k.toInt(),
                configData.l,
                if (seqRange.size == 2) seqRange[0].toInt() else -1,
                if (seqRange.size == 2) seqRange[1].toInt() else -1,
                configData.n == "true",
                configData.o.toInt(),
                configData.p == "true",
                configData.d,
                configData.r,
                configData.s,
                configData.t.toInt(),
                configData.u.toDouble(),
                configData.q == "true",
                configData.v,
                configData.w.toInt(),
                configData.x == "true",
                configData.y == "true",
                configData.z == "true",
                SyncList(CopyOnWriteArrayList(configData.aa.split(",").filterNot { it.isBlank() }.toList())),
                if (smartBid.size >= 6) smartBid[0].toInt() else 0,
                if (smartBid.size >= 6) smartBid[1].toInt() else 0,
                if (smartBid.size >= 6) smartBid[2].toInt() else 0,
                if (smartBid.size >= 6) smartBid[3].toInt() else 0,
                if (smartBid.size >= 6) smartBid[4].toInt() else 0,
                if (smartBid.size >= 6) smartBid[5].toInt() else 0,
            )

            // The in-memory config is replaced before the write, so a failed write leaves memory
            // updated while the store keeps the previous JSON.
            Utils.config = sampleCacheConfig
            appContext.dataStore.edit { store ->
                store[adUnitsKey] = json.encodeToString(CacheConfig.serializer(), sampleCacheConfig)
            }
            // Stores the code currently held in Utils.countryCode, replacing whatever
            // getCountryCode stored before.
            setCountryCode(Utils.countryCode.get())
            SdkInfo.current().c = "1.2.0"
            // Runs after every successful save, so the entry under dataKey never outlives a new
            // configuration.
            updateValues()
        } catch (e: Throwable) {
            // AEADBadTagException, which an authenticated cipher throws when its tag check fails,
            // is logged under its own tag so that decrypt failures stand apart from parse
            // failures.
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(
                    e.stackTraceToString(),
                    if (e is AEADBadTagException) "RESPONSE_DECRYPT_ERROR" else "GET_API_SAVE_ERROR_EXCEPTION",
                )
            }
        }
    }

    /**
     * Only reads the store and does not assign Utils.config. A missing entry, a read failure or a
     * decode failure all give a new defaultConfig().
     */
    suspend fun getAdUnits(): CacheConfig {
        try {
            val raw = appContext.dataStore.data.first()[adUnitsKey]
            if (raw != null) {
                return json.decodeFromString(CacheConfig.serializer(), raw)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_AD_UNITS_EXCEPTION")
            }
        }
        return defaultConfig()
    }

    /**
     * Errors are swallowed, so callers such as getCountryCode still return their code when the
     * write fails.
     */
    suspend fun setCountryCode(getCode: String) {
        try {
            appContext.dataStore.edit {
                it[countryCodeKey] = getCode
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "SET_COUNTRY_CODE_EXCEPTION")
            }
        }
    }

    /**
     * Returns the stored caps, or an empty FreqCap() when the entry is missing or unreadable.
     */
    suspend fun getFreqCap(): FreqCap {
        try {
            val raw = appContext.dataStore.data.first()[freqCapKey]
            if (raw != null) {
                return json.decodeFromString(FreqCap.serializer(), raw)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_FREQ_CAP_EXCEPTION")
            }
        }
        return FreqCap()
    }

    /**
     * Unlike getApiConfigInfo, empty key halves return without logging, and the decrypted text
     * goes straight to decoding.
     */
    suspend fun getInHouseApi(key: String) {
        try {
            val parts = key.splitAdKey()
            if (parts.first.isEmpty() || parts.second.isEmpty()) return

            val decryptedData = Utils.decrypt(parts.second, parts.first)
            val configData = json.decodeFromString(InHouseConfig.serializer(), decryptedData)

            // Builds one override per entry, in order; a number that fails to parse aborts the
            // whole call before anything is assigned or stored.
            val sampleBid: MutableList<AppsOverrider> = configData.b.map { inhouseData ->
                val affectQA = inhouseData.g.split(",").let {
                    // "2,5" gives 2 and 5. Anything else gives -1 and -1, including an empty
                    // string, which splits into one piece.
                    when (it.size) {
                        2 -> it.first().toInt()      to it.last().toInt()
                        else -> -1                   to -1
                    }
                }
                // Same shape as above but parsed as Long, with 0 and 0 as the fallback.
                val overrideIds = inhouseData.h.split(",").let {
                    when (it.size) {
                        2 -> it.first().toLong()      to it.last().toLong()
                        else -> 0L                    to 0L
                    }
                }
                AppsOverrider(
                    inhouseData.a,
                    inhouseData.b,
                    inhouseData.c,
                    inhouseData.d,
                    inhouseData.e,
                    inhouseData.f,
                    affectQA.first,
                    affectQA.second,
                    overrideIds.first,
                    overrideIds.second,
                    inhouseData.i.toDouble(),
                    inhouseData.j,
                    inhouseData.k,
                    inhouseData.l,
                    inhouseData.m.toInt(),
                )
            }.toMutableList()

            // Two hour counts. For example, "6,12" gives 6 and 12, while a missing, single or
            // three-part value gives 24 and 24.
            val cacheExpiration = configData.a.split(",").let {
                when (it.size) {
                    2 -> it.first().toInt()      to it.last().toInt()
                    else -> 24                   to 24
                }
            }

            // Each expiry is the current time plus hours times 3,600,000. The Long factor keeps
            // the product from wrapping, so 6 and 12 give now + 21,600,000 and now + 43,200,000
            // ms.
            val sampleInHouse = ServerInfo(
                cacheExpiration.first.let { time ->
                    time * 3600000L + System.currentTimeMillis()
                }, // default 24 hours
                SyncList(CopyOnWriteArrayList(sampleBid)),
                cacheExpiration.second.let { time ->
                    time * 3600000L + System.currentTimeMillis()
                }, // default 24 hours
            )

            // As in getApiConfigInfo, memory is updated before the store, and getServerInfo later
            // reads back what is written here.
            Utils.inHouseConfig = sampleInHouse
            appContext.dataStore.edit { store ->
                store[serverInfoKey] = json.encodeToString(ServerInfo.serializer(), sampleInHouse)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "IN_HOUSE_API_SAVE_ERROR_EXCEPTION")
            }
        }
    }

    /**
     * The bid is read once. When an entry exists it is removed before the decoded value is
     * returned, so the next call finds nothing and gets AdNetworkBid().
     */
    suspend fun getInAppBid(): AdNetworkBid {
        try {
            val raw = appContext.dataStore.data.first()[inAppBidKey]
            if (raw != null) {
                // The removal runs before decoding and catches its own errors, so a decode failure
                // is logged here with the entry already gone.
                resetInAppBid()
                return json.decodeFromString(AdNetworkBid.serializer(), raw)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_IN_APP_BID_EXCEPTION")
            }
        }
        return AdNetworkBid()
    }

    /**
     * Stored SDK data, or a new SdkData() when missing or unreadable.
     */
    suspend fun getSdkData(): SdkData {
        try {
            val raw = appContext.dataStore.data.first()[sdkDataKey]
            if (raw != null) {
                return json.decodeFromString(SdkData.serializer(), raw)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_SDK_DATA_EXCEPTION")
            }
        }
        return SdkData()
    }

    /**
     * Stored server data, or a new ServerData() when missing or unreadable.
     */
    suspend fun getServerData(): ServerData {
        try {
            val raw = appContext.dataStore.data.first()[serverDataKey]
            if (raw != null) {
                return json.decodeFromString(ServerData.serializer(), raw)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_SERVER_DATA_EXCEPTION")
            }
        }
        return ServerData()
    }

    /**
     * Returns what getInHouseApi last stored, or an empty RequestData when nothing is stored or it
     * cannot be read.
     */
    suspend fun getServerInfo(): ServerInfo {
        try {
            val raw = appContext.dataStore.data.first()[serverInfoKey]
            if (raw != null) {
                return json.decodeFromString(ServerInfo.serializer(), raw)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_SERVER_INFO_EXCEPTION")
            }
        }
        return ServerInfo()
    }

    /**
     * Stored user info, or a new UserInfo() when missing or unreadable.
     */
    suspend fun getUserInfo(): UserInfo {
        try {
            val raw = appContext.dataStore.data.first()[userInfoKey]
            if (raw != null) {
                return json.decodeFromString(UserInfo.serializer(), raw)
            }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "GET_USER_INFO_EXCEPTION")
            }
        }
        return UserInfo()
    }

    /** Writes the in-memory state (user info, SDK data, counters, caps, in-app bids) to the store. */
    suspend fun setAdUnits() {
        // Unlike the other writers, this has no catch, so an IOException or a failure inside
        // save() reaches the caller.
        appContext.dataStore.edit { PreferencesSaver(it).save() }
    }

    /**
     * Removing a key that is absent leaves the store unchanged; errors are handled as in the other
     * writers.
     */
    suspend fun resetInAppBid() {
        try {
            appContext.dataStore.edit { it.remove(inAppBidKey) }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "SET_IN_APP_BID_EXCEPTION")
            }
        }
    }

    /**
     * Clears the entry under dataKey; getApiConfigInfo calls it after each configuration it saves.
     */
    suspend fun updateValues() {
        try {
            appContext.dataStore.edit { it.remove(dataKey) }
        } catch (e: Throwable) {
            if (e !is FileNotFoundException && e !is IOException) {
                ErrorLogger.log(e.stackTraceToString(), "UPDATE_VALUES_EXCEPTION")
            }
        }
    }

    /**
     * Runs when an activity stops (ActivityLifecycleTracker, through launchAdCoroutine): sends the
     * ad-unit statistics that are due (AdUnitSaveJob), then stores the in-memory state with the
     * days it marked sent and the upload time.
     */
    suspend fun loadAds() {
        // The job runs first so that what it marks in memory is part of the state setAdUnits
        // writes. An exception from setAdUnits is not caught here either.
        AdUnitSaveJob(appContext, this).run()
        setAdUnits()
    }

    companion object {

        /**
         * Maps a substring of a server entry's name to the formats created for it. mapOf keeps
         * insertion order, so units are appended in this order.
         */
        val adUnitTemplates: Map<String, List<AdFormat>> = mapOf(
            "_APO_" to listOf(AdFormat.AO),
            "_RWD_" to listOf(AdFormat.R),
            "_RWI_" to listOf(AdFormat.RI),
            "_INT_" to listOf(AdFormat.I),
            "_NAT_" to listOf(AdFormat.N),
            "BAN_50_320"    to listOf(AdFormat.B(), AdFormat.U(), AdFormat.LeB, AdFormat.LeU),
            "BAN_100_320"   to listOf(AdFormat.LB(), AdFormat.LU()),
            "BAN_250_300"   to listOf(AdFormat.RB, AdFormat.RU),
            "_ADP_"         to listOf(AdFormat.AB(0, ""), AdFormat.AU(0, "")),
            "_CUS_"         to listOf(AdFormat.CB(0, 0), AdFormat.CU(0, 0)),
        )

        // Formats that take their values from the alternate fields of a server entry
        val defaultAdUnits: List<AdFormat> = listOf(
            AdFormat.U(),
            AdFormat.LU(),
            AdFormat.RU,
            AdFormat.LeU,
            AdFormat.AU(0, ""),
            AdFormat.CU(0, 0),
        )

        /**
         * Shared by every encode and decode here. Unknown keys are ignored, so stored JSON from a
         * CacheConfig with extra fields still decodes.
         */
        val json = Json { ignoreUnknownKeys = true }

        /**
         * A corrupted file is replaced by empty preferences, so each getter then falls back to its
         * default. The store runs in its own IO scope whose SupervisorJob does not depend on any
         * caller's coroutine.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
            name = "rTPhFaTmdR",
            corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
        )

        /**
         * Each key holds one JSON string of the named type, except the country code, which is
         * stored as plain text.
         */
        val countryCodeKey    = stringPreferencesKey("country_code_info")
        val adUnitsKey        = stringPreferencesKey("ad_units_info")
        val serverInfoKey     = stringPreferencesKey("server_info")
        val freqCapKey        = stringPreferencesKey("freq_cap_info")
        val inAppBidKey       = stringPreferencesKey("in_app_ssp_info")
        val dataKey           = stringPreferencesKey("data_info")
        val sdkDataKey        = stringPreferencesKey("sdk_data_info")
        val serverDataKey     = stringPreferencesKey("server_data_info")
        val userInfoKey       = stringPreferencesKey("user_info")

        /** The entry a ConfigWrapper is stored under (PreferencesSaver's in-app bids), as PreferencesWriter names it. */
        val configKey get() = inAppBidKey

        /**
         * Builds a new CacheConfig on every call, so getAdUnits and the fallback merge never share
         * one instance.
         */
        fun defaultConfig(): CacheConfig = CacheConfig()
    }
}
