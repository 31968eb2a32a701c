package tech.jalvalor.core_sdk

import android.os.Looper
import app.ads.ActivityAdViewRegistry
import app.ads.AdCache
import app.ads.AdEventReporter
import app.ads.BidFloorStore
import app.ads.CrackleConfigTest
import app.ads.DefaultAdConfigs
import app.ads.FrequencyCap
import crackleserver.CrackleConfigServer
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.FreqCap
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.UserInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/** Starts the SDK the way an app does, against the stand-in config server, and waits for it. */
object CrackleTestSupport {
    private const val KEY = "0123456789abcdef"

    /**
     * Resets the SDK's process-wide state, starts it as an app does, waits for the callback and the
     * units. [dataSet]: a data set of the stand-in server to serve as well (CrackleConfigServer.start).
     */
    fun startSdk(dataSet: String = ""): CrackleConfigServer {
        resetSdkState()
        val server = CrackleConfigServer.start(KEY, dataSet)
        System.setProperty("crackle.server", server.baseUrl())
        System.setProperty("crackle.aes.key", KEY)
        var ready = false
        CrackleSdk.initialize(RuntimeEnvironment.getApplication()) { ready = true }
        waitFor { ready && AdCache.config.adUnits.isNotEmpty() }
        return server
    }

    /**
     * Makes the next CrackleSdk.initialize a first start in a fresh process. Each Robolectric test
     * has its own Application (the SDK registers its activity tracker on the one it is first
     * given), files (the config store) and network state, while the SDK's objects live on with
     * the earlier tests' adapters, config, cached ads, timers, refreshing views, frequency-cap
     * counts and floors.
     * Pre-caching is marked as done (CrackleSdkTest covers it): it would hand a test's loads ads
     * that it caches in the background whenever it gets to them.
     */
    fun resetSdkState() {
        // Earlier tests' banner views would go on refreshing into the cache.
        for (view in ActivityAdViewRegistry.viewsByOwner.values.flatMap { it.adViewMap.keys }) {
            (view as? CrackleAdView)?.destroy()
            (view as? CrackleMediationAdView)?.destroy()
        }
        // The SDK's timers (refreshes, retries, expiry) from earlier tests are dropped; loads
        // already running still land on the main looper for a moment.
        (MainThreadRunner.scheduler as ScheduledThreadPoolExecutor).queue.clear()
        val settled = System.currentTimeMillis() + 300
        waitFor { System.currentTimeMillis() > settled }
        (sdkField("initStarted") as AtomicBoolean).set(false)
        (sdkField("cachingStarted") as AtomicBoolean).set(true)
        (sdkField("pendingInitCallbacks") as MutableList<*>).clear()
        AdCache.sspClassExist.clear()
        AdCache.sspByName.clear()
        AdCache.config = DefaultAdConfigs.buildDefaultConfig()
        AdCache.mediationConfig = UserInfo()
        AdCache.cachedAds.clear()
        AdCache.pendingAds.clear()
        ActivityAdViewRegistry.ownerKey.set("crackle")
        ActivityAdViewRegistry.viewsByOwner.clear()
        FrequencyCap.queues.clear()
        BidFloorStore.rates.clear()
        AdEventReporter.cache = FreqCap()
        CrackleConfigTest.freshStore()
        CrackleConfigTest.online()
    }

    private fun sdkField(name: String): Any =
        CrackleSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)

    /** Runs the main looper until the condition holds (the SDK works on background threads too). */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /** A full-screen ad's listener that notes each event in [events]. */
    fun fullScreenListener(events: MutableList<String>) = object : CrackleAdListener {
        override fun onAdLoaded(price: Double) { events += "loaded" }
        override fun onAdFailedToLoad(error: AdsError) { events += "failed: ${error.message}" }
        override fun onAdFailedToShow(error: AdsError) { events += "failed to show" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdDisplayed() { events += "displayed" }
    }

    fun listener(events: MutableList<String>) = object : CrackleAdViewAdListener {
        override fun onAdLoaded(price: Double) { events.add("loaded $price") }
        override fun onAdFailedToLoad(adsError: AdsError) { events.add("failed ${adsError.message}") }
        override fun onAdClicked() { events.add("clicked") }
    }
}
