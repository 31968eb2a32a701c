package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import app.ads.AdCache
import app.ads.AdEventReporter
import app.ads.AdEventTracker
import app.ads.BidFloorStore
import app.ads.CopyOnWriteList
import java.util.concurrent.CopyOnWriteArrayList
import tech.jalvalor.core_sdk.core.AdUnitData
import tech.jalvalor.core_sdk.core.BannerInfo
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
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.CrackleTestSupport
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
    private val listener = CrackleTestSupport.fullScreenListener(events)
    private val rewards = object : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded" }
    }

    @Before
    fun start() {
        server = CrackleTestSupport.startSdk()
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
    fun aBidAtTheFloorTheHostSetLoadsNothing() {
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0001_1")
        ad.setListener(listener)
        // The host sets the floor, then bids that same price: no ad can beat it, no fill at once.
        ad.sfp(1.5)
        ad.sendBidPrice(1.5)
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        BidFloorStore.rates.clear()
        assertEquals(listOf("failed: No Fill"), events)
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

    @Test
    fun fullScreenNativeShowsWithItsCountdownAndCloses() {
        // The unit names a native base for the Ad Manager adapter (3FSN): the adapter loads the
        // interstitial and a native ad beside it, and holds a native on screen 3 s.
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_FSN_2")
        ad.setListener(listener)
        ad.loadAd()
        waitUntil { events.isNotEmpty() }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.showAd(host)
        waitUntil { "dismissed" in events }
        // The native waits in the cache and is the next show: the SDK's full-screen host shows it.
        ad.showAd(host)
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        val screen = Robolectric.buildActivity(CrackleFullScreenActivity::class.java, intent).setup().get()
        assertEquals(listOf("loaded", "displayed", "dismissed", "displayed"), events)
        val headline = screen.findViewById<TextView>(R.id.headline_txt)!!
        assertTrue(headline.text.startsWith("Title of "))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("2", screen.timerView.text.toString())
        // Back does not close it; once the countdown ends, the badge is a close button.
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(screen.isFinishing)
        assertEquals("✕", screen.timerView.text.toString())
        screen.timerView.performClick()
        idle()
        assertTrue(screen.isFinishing)
        assertEquals(listOf("loaded", "displayed", "dismissed", "displayed", "dismissed"), events)
    }

    @Test
    fun theTrackerTheSdkRegistersSendsStatisticsWhenAnActivityStops() {
        // The start registered the SDK's activity tracker on this test's application. When an
        // activity stops, the tracker's job (launchAdCoroutine) sends the statistics of past days.
        AdEventTracker.sdkData.entries.add(BannerInfo("01-01-2020", CopyOnWriteList(CopyOnWriteArrayList(listOf(AdUnitData("/1/INT_1"))))))
        AdEventTracker.store.lastTimestamp = 0L
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        waitUntil { server.received().any { it.startsWith("POST /user-module/v2/saveSDKAdUnitData") } }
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
}
