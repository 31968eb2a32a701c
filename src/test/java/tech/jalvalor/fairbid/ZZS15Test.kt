package tech.jalvalor.fairbid

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.fyber.a_2
import com.fyber.fairbid.ads.Interstitial
import java.util.concurrent.CopyOnWriteArrayList
import app.ads.AdCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/** ZZS15 driven as the Crackle SDK drives an SSP, against the FairBid stand-in. */
@RunWith(RobolectricTestRunner::class)
class ZZS15Test {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val ssp = ZZS15.instance
    private val events = CopyOnWriteArrayList<String>()

    private val listener = object : CrackleAdListener, CrackleAdViewAdListener, CrackleUserRewardListener {
        override fun onAdLoaded(price: Double) { events += "loaded $price" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed to load" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "failed to show" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded" }
    }
    private val onShow = { events += "shown" ; Unit }
    private val onPaid = { price: Double -> events += "paid $price" ; Unit }

    /** The ads queued here stay out of the next test's cache. */
    @After
    fun clearQueue() = AdCache.cachedAds.clear()

    private fun await(event: String, times: Int = 1) {
        val end = System.currentTimeMillis() + 10_000
        while (events.count { it == event } < times) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            check(System.currentTimeMillis() < end) { "no '$event' in $events" }
        }
    }

    /** The publisher's app runs FairBid with its own key and placement; then the SSP starts it under Crackle's key. */
    private fun initialized() {
        if (a_2.isStarted()) return
        a_2.b("publisher-app").k(null).j(context)
        shadowOf(Looper.getMainLooper()).idle()
        Interstitial.request("pub-1")
        shadowOf(Looper.getMainLooper()).idle()
        ssp.init(context, "crackle-app", "", 3, "", { events += "init" })
        await("init")
        events.clear()
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun initStartsFairBidUnderCrackleKeyAndHandsThePublisherBackItsKeyAndPlacements() {
        initialized()
        val manager = Class.forName("com.fyber.inneractive.sdk.config.IAConfigManager")
            .getDeclaredField("O").apply { isAccessible = true }.get(null)
        fun field(name: String) = manager.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(manager)
        assertEquals("publisher-app", field("c"))
        assertTrue((field("a") as Map<*, *>).containsKey("pub-1"))
    }

    @Test
    fun interstitialAndAppOpenLoadThroughInterstitialAndShow() {
        initialized()
        ssp.loadInterstitialAd(context, "2001", listener, onShow, onPaid, 1.5, Any(), 0L, Bundle(), 30, "", "")
        await("loaded 1.5")
        ssp.showInterstitialAd(activity(), "2001", listener, onShow, onPaid, 0)
        await("dismissed")
        ssp.loadAppOpenAd(context, "2002", listener, onShow, onPaid, 2.0, Any(), 0L, Bundle(), 30, "")
        await("loaded 2.0")
        ssp.showAppOpenAd(activity(), "2002", listener, onShow, onPaid)
        await("dismissed", 2)
        assertEquals(
            listOf("loaded 1.5", "displayed", "shown", "paid 0.001", "dismissed",
                "loaded 2.0", "displayed", "shown", "paid 0.001", "dismissed"), events
        )
    }

    @Test
    fun rewardedAndRewardedInterstitialForwardTheReward() {
        initialized()
        ssp.loadRewardedAd(context, "3001", listener, onShow, onPaid, 1.0, Any(), "", 0L, Bundle(), 30, "", "")
        await("loaded 1.0")
        ssp.showRewardedAd(activity(), "3001", listener, listener, onShow, onPaid, 0)
        await("dismissed")
        ssp.loadRewardedInterstitialAd(context, "3002", listener, onShow, onPaid, 1.0, Any(), "", 0L, Bundle(), 30, "", "")
        await("loaded 1.0", 2)
        ssp.showRewardedInterstitialAd(activity(), "3002", listener, listener, onShow, onPaid, 0)
        await("dismissed", 2)
        assertEquals(2, events.count { it == "rewarded" })
        assertEquals(listOf("loaded 1.0", "displayed", "shown", "paid 0.001", "rewarded", "dismissed"), events.take(6))
    }

    @Test
    fun anAdClosedBeforeItsEndEarnsNoReward() {
        RewardedShowListener(listener, onShow, onPaid, ssp, listener).onCompletion("3001", false)
        RewardedInterstitialShowListener(listener, onShow, onPaid, ssp, listener).onCompletion("3002", false)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun bannerLoadsThroughBannerView() {
        initialized()
        ssp.loadBannerAd(context, "4001", listOf(AdFormat.B()), listener, onShow, onPaid, 0.5, Any(), 0L, Bundle(), 30, false, "", "tag")
        await("loaded 1.0")
        assertEquals(listOf("paid 0.001", "loaded 1.0"), events)
    }

    @Test
    fun unavailableIsNoFillAndAShowWithoutAnAdFails() {
        initialized()
        ssp.loadInterstitialAd(context, "", listener, onShow, onPaid, 1.0, Any(), 0L, Bundle(), 30, "", "")
        await("failed to load")
        ssp.showInterstitialAd(activity(), "2999", listener, onShow, onPaid, 0)
        await("failed to show")
        // the failed load let the next interstitial request through
        ssp.loadInterstitialAd(context, "2003", listener, onShow, onPaid, 1.0, Any(), 0L, Bundle(), 30, "", "")
        await("loaded 1.0")
    }
}
