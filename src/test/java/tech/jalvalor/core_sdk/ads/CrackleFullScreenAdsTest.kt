package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import crackleserver.CrackleConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.listener.CrackleAdListener

@RunWith(RobolectricTestRunner::class)
class CrackleFullScreenAdsTest {
    private lateinit var server: CrackleConfigServer
    private val context get() = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private val listener = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(error: AdsError) { events += "failed ${error.code} ${error.message}" }
        override fun onAdFailedToShow(error: AdsError) { events += "showFailed ${error.code}" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdDisplayed() { events += "displayed" }
    }

    @Before
    fun start() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        server = CrackleConfigServer.start(KEY)
        System.setProperty("crackle.server", server.baseUrl())
        System.setProperty("crackle.aes.key", KEY)
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        var ready = false
        CrackleSdk.initialize(context) { ready = true }
        val t0 = System.currentTimeMillis(); waitUntil(15000) { ready }; println("INIT " + (System.currentTimeMillis() - t0)); app.ads.AdCache.config = app.ads.AdCache.config.copy(m = true)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun interstitialLoadsAndShows() {
        waitUntil(10000) { app.ads.AdCache.cachedAds.isNotEmpty() }
        println("CACHED " + app.ads.AdCache.cachedAds.map { it.sspName + " " + it.adUnitInfo.adUnitId + " " + it.crackleAd.eCpm })
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        ad.setListener(listener)
        ad.loadAd()
        waitUntil(10000) { events.isNotEmpty() }
        println("EVENTS " + events + " received " + server.received())
        assertEquals(listOf("loaded"), events)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("READY " + ad.isReady())
        ad.showAd(activity)
        waitUntil(10000) { events.size >= 3 }
        println("EVENTS2 " + events)
    }

    private fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out; events $events " + app.ads.ErrorLogger.pendingErrorLogs.map { it.errorMsg.take(1500) } + server.received().map { it.take(3000) } }
            Thread.sleep(20)
        }
    }

    companion object {
        const val KEY = "0123456789abcdef0123456789abcdef"
    }
}
