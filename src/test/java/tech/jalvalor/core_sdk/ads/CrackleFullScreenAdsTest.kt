package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.ads.AdCache
import app.ads.AdEventReporter
import tech.jalvalor.core_sdk.core.FreqCap
import tech.jalvalor.core_sdk.core.UserInfo
import app.ads.FrequencyCap
import crackleserver.CrackleConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * The full-screen formats through their own classes, after CrackleSdk.initialize against the
 * stand-in config server, served by the Google Ad Manager adapter (ZZS3) over the GMA stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleFullScreenAdsTest {
    private lateinit var server: CrackleConfigServer
    private val context get() = RuntimeEnvironment.getApplication()
    private val activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val listener = object : CrackleAdListener {
        override fun onAdLoaded(price: Double) { events += "loaded" }
        override fun onAdFailedToLoad(error: AdsError) { events += "failed: ${error.message}" }
        override fun onAdFailedToShow(error: AdsError) { events += "failed to show" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdDisplayed() { events += "displayed" }
    }
    private val rewards = object : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded" }
    }

    @Before
    fun start() {
        server = CrackleConfigServer.start(KEY)
        System.setProperty("crackle.server", server.baseUrl())
        System.setProperty("crackle.aes.key", KEY)
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        var ready = false
        CrackleSdk.initialize(context) { ready = true }
        waitUntil { ready && AdCache.config.adUnits.any { it.adUnitId.endsWith("CR_AND_APO_0001_1") } }
        // Pre-caching starts with the config; each test loads on its own, fresh.
        Thread.sleep(300)
        idle()
        AdCache.cachedAds.clear()
        FrequencyCap.queues.clear()
        AdEventReporter.cache = FreqCap()
        AdCache.mediationConfig = UserInfo()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun interstitialLoadsThroughTheWaterfallAndShows() {
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        ad.setListener(listener)
        assertFalse(ad.isReady())
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        assertTrue(ad.isReady())
        ad.showAd(activity)
        waitUntil { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun rewardedRewardsOnceAndCloses() {
        val ad = CrackleRewardedAd(context, "CR_AND_RWD_0001_1")
        ad.setListener(listener)
        ad.setRewardedListener(rewards)
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        ad.showAd(activity)
        waitUntil { "dismissed" in events }
        assertEquals(listOf("loaded", "rewarded", "displayed", "dismissed"), events)
    }

    @Test
    fun rewardedInterstitialLoadsAndShows() {
        val ad = CrackleRewardedInterstitialAd(context, "CR_AND_RWI_0001_1")
        ad.setListener(listener)
        ad.setRewardedListener(rewards)
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        ad.showAd(activity)
        waitUntil { "dismissed" in events }
        assertEquals(listOf("loaded", "rewarded", "displayed", "dismissed"), events)
    }

    @Test
    fun appOpenLoadsAndShows() {
        val ad = CrackleAppOpenAd(context, "CR_AND_APO_0001_1")
        ad.setListener(listener)
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        assertTrue(ad.isReady())
        ad.showAd(activity)
        waitUntil { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun aUnitPastItsCapLoadsNothing() {
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        ad.setListener(listener)
        // The unit allows two shows a minute.
        repeat(2) { AdEventReporter.recordAdShown(2, ad.adUnitInfo.adUnitId) }
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        assertEquals(listOf("failed: Frequency Capping Reached"), events)
    }

    @Test
    fun anExpiredAdIsDroppedAndCannotShow() {
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        ad.setListener(listener)
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        // The loaded ad waits in the SDK's cache; it expires there.
        AdCache.cachedAds[0] = AdCache.cachedAds.single().copy(expiryTime = System.currentTimeMillis() - 1)
        assertFalse(ad.isReady())
        ad.showAd(activity)
        waitUntil { events.size == 2 }
        assertEquals(listOf("loaded", "failed to show"), events)
    }

    @Test
    fun winAndLossNoticesAreCountedForTheUnit() {
        val lost = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        lost.setListener(listener)
        lost.loadAd()
        waitUntil { events.isNotEmpty() }
        val unit = AdCache.cachedAds.single().adUnitInfo.adUnitId
        lost.sendLossNotice(3.0)
        val won = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        won.sendBidPrice(2.0)
        won.sendWinNotice()
        won.sendWinNotice()
        val entry = AdCache.mediationConfig.bidEntries.single { it.adUnitId == unit }
        assertEquals(listOf(1L, 2L), listOf(entry.loseCount, entry.winCount))
        // The loss keeps the losing price; a win without an ad of its own adds no value.
        assertEquals(listOf(3.0, 0.0), listOf(entry.loseValue, entry.winValue))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            idle()
            check(System.currentTimeMillis() < end) { "timed out; events $events" }
            Thread.sleep(20)
        }
    }

    companion object {
        const val KEY = "0123456789abcdef0123456789abcdef"
    }
}
