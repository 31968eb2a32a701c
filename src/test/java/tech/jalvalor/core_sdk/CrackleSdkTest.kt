package tech.jalvalor.core_sdk

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import app.ads.AdCache
import app.ads.AdEventTracker
import app.ads.ConfigRepository
import app.ads.CopyOnWriteList
import app.ads.CrackleConfigTest.Companion.KEY
import app.ads.CrackleConfigTest.Companion.waitUntil
import app.ads.SdkInitializer
import app.ads.SspClassNames
import com.google.android.gms.ads.MobileAds
import crackleserver.CrackleConfigServer
import java.lang.reflect.Proxy
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.core.CacheConfig
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s3.ZZS3

/**
 * The app's start, CrackleSdk.initialize, against the stand-in config server: the adapters found,
 * the config fetched, the Google Ad Manager adapter started and the app called back.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleSdkTest {
    private lateinit var server: CrackleConfigServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = CrackleConfigServer.start(KEY)
        System.setProperty("crackle.server", server.baseUrl())
        System.setProperty("crackle.aes.key", KEY)
        // Each test is a fresh start of the SDK's process-wide state.
        CrackleTestSupport.resetSdkState()
        AdEventTracker.store.events.clear()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun initializeFetchesTheConfigStartsTheAdManagerAdapterAndCallsTheAppBack() {
        (field("cachingStarted") as AtomicBoolean).set(false)
        val calls = CopyOnWriteArrayList<String>()
        CrackleSdk.initialize(context) { calls += "first" }
        // A second call while init runs waits for the same moment.
        CrackleSdk.initialize(context) { calls += "second" }
        assertTrue(calls.isEmpty())

        waitUntil(10000) { calls.size == 2 }
        assertEquals(listOf("first", "second"), calls)
        // No config was stored, so it was fetched; it enables the Ad Manager adapter, which was
        // found by class name, started and is ready.
        assertTrue(server.received().any { it.startsWith("GET /user-module/v4/getAppIdAdUnitsMap") })
        assertTrue(AdCache.sspClassExist["3"] is ZZS3)
        // The config enables 14 too, but that adapter serves only Google Mobile Ads up to 23.3.0.
        assertFalse(AdCache.sspClassExist.containsKey("14") || AdCache.sspByName.containsKey("14"))
        assertTrue(AdCache.sspByName.containsKey("3"))
        waitUntil { MobileAds.getInitializationStatus() != null }

        // Once init is done, a later call runs at once on the main thread.
        CrackleSdk.initialize(context) { calls += "third" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("third", calls.last())

        // Pre-caching of the configured units has started (each cached unit is requested once).
        waitUntil { AdEventTracker.store.events.any { it.id.startsWith("request|") && it.id.contains("CR_AND_INT_0001_1") } }
    }

    @Test
    fun anAdapterTheConfigDoesNotEnableIsDroppedAndCallsNobody() {
        val ran = AtomicBoolean(false)
        AdCache.config = CacheConfig(d = CopyOnWriteList(CopyOnWriteArrayList(listOf("14"))))
        @Suppress("UNCHECKED_CAST")
        (field("pendingInitCallbacks") as MutableList<Runnable>).add(Runnable { ran.set(true) })

        CrackleSdk.onSspInitialized(context, ZZS3())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AdCache.sspByName.containsKey("3"))
        assertFalse(ran.get())
    }

    @Test
    fun anAdapterOfAnotherVersionIsNotLoaded() {
        // The list of adapter class names is fixed; one entry points at a compatible adapter of 1.1.0.
        @Suppress("UNCHECKED_CAST")
        val names = SspClassNames.classNames as MutableList<String>
        val index = names.indexOf("tech.jalvalor.s13.ZZS13")
        names[index] = OldAdapter::class.java.name
        try {
            val done = AtomicBoolean(false)
            CrackleSdk.initialize(context) { done.set(true) }
            waitUntil(10000) { done.get() }
            assertTrue(AdCache.sspClassExist.containsKey("3"))
            assertFalse(AdCache.sspClassExist.containsKey("99") || AdCache.sspByName.containsKey("99"))
        } finally {
            names[index] = "tech.jalvalor.s13.ZZS13"
        }
    }

    /** Found by class name; its getInstance answers as SSP "99", version 1.1.0, compatible, no init needed. */
    class OldAdapter {
        companion object {
            @JvmStatic
            fun getInstance(): SSP = Proxy.newProxyInstance(SSP::class.java.classLoader, arrayOf(SSP::class.java)) { _, method, _ ->
                when (method.name) {
                    "getName" -> "99"
                    "getAdapterVersion" -> "1.1.0"
                    "getSdkVersion" -> "1"
                    "isCompatibleWithPublisher" -> true
                    "isInitRequired" -> false
                    else -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null
                }
            } as SSP
        }
    }

    @Test
    fun aValidStoredConfigIsNotFetchedAgain() {
        val payload = URL(server.baseUrl() + "/user-module/v4/getAppIdAdUnitsMap?appId=a&country=b").readText()
        val repository = ConfigRepository(context)
        runBlocking {
            repository.getApiConfigInfo(payload)
            repository.setAdUnits()
        }
        val before = server.received().size

        runBlocking { SdkInitializer(context).initialize() }
        Thread.sleep(500)
        assertEquals("1.2.0", AdEventTracker.sdkData.sdkVersion)
        assertEquals(before, server.received().size)
    }

    @Test
    fun anExpiredStoredConfigIsFetchedAgain() {
        val payload = URL(server.baseUrl() + "/user-module/v4/getAppIdAdUnitsMap?appId=a&country=b").readText()
        @Suppress("UNCHECKED_CAST")
        val store = ConfigRepository.Companion::class.java.getDeclaredMethod("getDataStore", Context::class.java)
            .apply { isAccessible = true }.invoke(ConfigRepository, context) as DataStore<Preferences>
        runBlocking {
            ConfigRepository(context).getApiConfigInfo(payload)
            // The stored config's validity (c) has passed.
            val expired = AdCache.config.copy(c = System.currentTimeMillis() - 1)
            store.edit { it[ConfigRepository.adUnitsKey] = ConfigRepository.json.encodeToString(CacheConfig.serializer(), expired) }
        }
        val fetches = { server.received().count { it.startsWith("GET /user-module/v4/getAppIdAdUnitsMap") } }
        val before = fetches()

        runBlocking { SdkInitializer(context).initialize() }
        waitUntil { fetches() > before }
    }

    @Test
    fun anInterstitialAskedForBeforeTheConfigArrivesIsNotCapped() {
        val events = CopyOnWriteArrayList<String>()
        CrackleSdk.initialize(context) {}
        // Right after the start the SDK still holds the default units, which set no cap.
        assertTrue(AdCache.config.adUnits.items.all { it.adUnitId.startsWith("/NETWORK_CODE/default/") })
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        ad.setListener(CrackleTestSupport.fullScreenListener(events))
        ad.loadAd()
        waitUntil(10000) { events.isNotEmpty() }
        // The default unit's waterfall names no SSP: a real no fill, not the frequency cap.
        assertEquals(listOf("failed: No Fill"), events)
    }

    @Test
    fun aWebViewIsPreparedForAdsAndRegisteredWithTheAdapters() {
        AdCache.sspClassExist["3"] = ZZS3()
        val view = WebView(context)
        CrackleSdk.initWebViewForAds(view)
        assertTrue(view.settings.javaScriptEnabled && view.settings.domStorageEnabled)
        assertFalse(view.settings.mediaPlaybackRequiresUserGesture)
    }

    private fun field(name: String): Any =
        CrackleSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
}
