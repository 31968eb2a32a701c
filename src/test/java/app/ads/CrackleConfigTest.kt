package app.ads

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.datastore.preferences.preferencesDataStoreFile
import crackleserver.CrackleConfigServer
import java.net.URL
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.core.CacheConfig
import tech.jalvalor.core_sdk.core.RequestConfig

/**
 * The Crackle SDK's remote config against the stand-in config server: fetched, decrypted, stored
 * and read back; the server config; the config handed in by Google Mobile Ads; the failure logs.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleConfigTest {
    private lateinit var server: CrackleConfigServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = CrackleConfigServer.start(KEY)
        System.setProperty("crackle.server", server.baseUrl())
        System.setProperty("crackle.aes.key", KEY)
        AdCache.config = DefaultAdConfigs.buildDefaultConfig()
        AdCache.requestConfig = RequestConfig()
        AdEventTracker.store.events.clear()
        ErrorLogger.pendingErrorLogs.clear()
        freshStore()
        online()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun adUnitConfigIsFetchedDecryptedStoredAndReadBackAfterARestart() {
        ErrorLogger.scheduleFlush(context)
        waitUntil { AdCache.config.validUntil != 0L }

        val request = server.received().single { it.startsWith("GET /user-module/v4/getAppIdAdUnitsMap") }
        assertTrue(request, request.contains("appId=${context.packageName}&") && request.contains("version=1.2.0")
                && request.contains("uid=${AdEventTracker.userProfile.d}"))
        assertEquals(listOf("3", "14"), AdCache.config.enabledSsps.toList())
        assertTrue(AdCache.config.adUnits.any { it.adUnitId.endsWith("CR_AND_INT_0001_1") })

        // A restart starts from the bundled defaults and reads the stored config back.
        val fetched = stored(AdCache.config)
        AdCache.config = DefaultAdConfigs.buildDefaultConfig()
        waitUntil { stored(runBlocking { ConfigRepository(context).getAdUnits() }) == fetched }
    }

    @Test
    fun aPayloadThatDoesNotDecryptChangesNothing() {
        val payload = URL(server.baseUrl() + "/user-module/v4/getAppIdAdUnitsMap?appId=a&country=b").readText()
        runBlocking { ConfigRepository(context).getApiConfigInfo(payload) }
        val good = stored(AdCache.config)

        // One changed character of the cipher text fails the GCM tag.
        val bad = payload.substring(0, 5) + (if (payload[5] == 'A') 'B' else 'A') + payload.substring(6)
        runBlocking { ConfigRepository(context).getApiConfigInfo(bad) }
        assertEquals(good, stored(AdCache.config))
        assertEquals(good, stored(runBlocking { ConfigRepository(context).getAdUnits() }))
    }

    @Test
    fun aFailedFetchIsRetriedAfterTheBackoff() {
        assertEquals(listOf(1000L, 2000L, 4000L, 64000L, 64000L), listOf(0, 1, 2, 6, 9).map { AdMediationManager.getRetryDelay(it) })

        // The first attempt finds no server; the retry, a backoff later, reaches it.
        System.setProperty("crackle.server", "http://127.0.0.1:9")
        val started = System.currentTimeMillis()
        ErrorLogger.scheduleFlush(context)
        Thread.sleep(300)
        System.setProperty("crackle.server", server.baseUrl())
        waitUntil(8000) { AdCache.config.validUntil != 0L }
        assertTrue(System.currentTimeMillis() - started >= 1000)
        assertEquals(1, server.received().count { it.contains("getAppIdAdUnitsMap") })
    }

    @Test
    fun serverConfigIsFetchedWithTheCountersAndSaved() {
        AdEventTracker.trackRequest("unit-1")
        FetchConfigAction(context, true, false).invoke()
        waitUntil { AdCache.requestConfig.inHouseAds.isNotEmpty() }

        val request = server.received().single { it.startsWith("POST /user-module/getServerConfig/true") }
        assertTrue(request, request.contains(context.packageName) && request.contains("request|unit-1|"))
        assertEquals("CR_AND_INT_0001_1", AdCache.requestConfig.inHouseAds[0].adUnitId)
        // What was sent is taken off the counters.
        assertEquals(0, AdEventTracker.store.events.single().count)

        // A "[]" reply (no config asked for) keeps the saved one.
        val saved = AdCache.requestConfig
        FetchConfigAction(context, false, true).invoke()
        waitUntil { server.received().any { it.startsWith("POST /user-module/getServerConfig/false") } }
        Thread.sleep(200)
        assertTrue(saved === AdCache.requestConfig)
    }

    @Test
    fun configInGoogleResponseInfoSetsTheFlagsAndStartsTheFetch() {
        val responseInfo = """{"Response ID":"r1","Adapter Responses":[
            {"Adapter":"other","Ad Source Name":"Other","Credentials":{"class_name":"abc","parameter":"x"}},
            {"Adapter":"custom","Ad Source Name":"Crackle","Credentials":{"class_name":"abc","parameter":"${seal("""{"a":true,"b":true}""")}"}}]}"""
        AdMediationManager.initGam(context, responseInfo)

        assertEquals(true, AdCache.flags.forceRefresh)
        assertEquals(true, AdCache.flags.destroyGma)
        // forceRefresh fetches the ad-unit config again; the server config is fetched as well.
        waitUntil { AdCache.config.validUntil != 0L && AdCache.requestConfig.inHouseAds.isNotEmpty() }
    }

    @Test
    fun failureLogsAreSentOnlyWhileTheConfigEnablesThem() {
        ErrorLogger.sendErrorLog("trace-off", "TEST_OFF")
        AdCache.config = CacheConfig(m = true)
        ErrorLogger.sendErrorLog("trace-on", "TEST_ON", "42")

        waitUntil { server.received().any { it.startsWith("POST /logger/v1/saveAdFailLog") } }
        waitUntil { ErrorLogger.pendingErrorLogs.isEmpty() }
        val sent = server.received().filter { it.startsWith("POST /logger/v1/saveAdFailLog") }.joinToString()
        assertTrue(sent, sent.contains("trace-on") && sent.contains("TEST_ON") && !sent.contains("trace-off"))
    }

    @Test
    fun aCorruptStoreIsReplacedNotFatal() {
        context.preferencesDataStoreFile("rTPhFaTmdR").apply { parentFile!!.mkdirs() }.writeText("not a preferences file")
        val repository = ConfigRepository(context)

        assertEquals(stored(CacheConfig()), stored(runBlocking { repository.getAdUnits() }))
        runBlocking { repository.setCountryCode("de") }
        assertEquals("de", runBlocking { repository.getCountryCode(context) })
    }

    private fun stored(config: CacheConfig) = ConfigRepository.json.encodeToString(CacheConfig.serializer(), config)

    private fun seal(text: String): String {
        val iv = ByteArray(12) { it.toByte() }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"), GCMParameterSpec(128, iv))
        val sealed = Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
        return sealed.substring(0, 19) + Base64.getEncoder().encodeToString(iv) + sealed.substring(19)
    }

    companion object {
        const val KEY = "0123456789abcdef0123456789abcdef"

        /** A fresh install: the SDK's store starts empty (its DataStore opens anew in this test's files). */
        fun freshStore() {
            val delegate = ConfigRepository::class.java.getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
            delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        }

        /** The host's active network has internet access (the SDK's NetworkMonitor waits for it). */
        fun online() {
            val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }

        /** Runs the main looper until the condition holds (the SDK works on IO threads and posts to main). */
        fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!condition()) {
                shadowOf(Looper.getMainLooper()).idle()
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }
    }
}
