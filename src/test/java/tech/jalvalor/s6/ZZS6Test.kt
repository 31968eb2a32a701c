package tech.jalvalor.s6

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import java.util.concurrent.CopyOnWriteArrayList
import app.ads.AdCache
import org.junit.After
import org.junit.Assert.assertEquals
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

/** ZZS6 driven as the Crackle SDK drives an SSP, against the Inneractive stand-in. */
@RunWith(RobolectricTestRunner::class)
class ZZS6Test {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val ssp = ZZS6()
    private val events = CopyOnWriteArrayList<String>()

    private val listener = object : CrackleAdListener, CrackleAdViewAdListener, CrackleUserRewardListener {
        override fun onAdLoaded(price: Double) { events += "loaded $price" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed to load ${adsError.message}" }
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

    private fun await(event: String, until: () -> Boolean = { event in events }) {
        val end = System.currentTimeMillis() + 10_000
        while (!until()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            check(System.currentTimeMillis() < end) { "no '$event' in $events" }
        }
    }

    private fun initialized() {
        if (InneractiveAdManager.wasInitialized()) return
        ssp.init(context, "dt-app", "", 1, "", { events += "init" })
        await("init")
        events.clear()
    }

    @Test
    fun bannerInterstitialAndAppOpenLoadAndAnUnknownUnitFails() {
        initialized()
        ssp.loadBannerAd(context, "b-1", listOf(AdFormat.B()), listener, onShow, onPaid, 0.5, Any(), 0L, Bundle(), 30, false, "", "tag")
        await("loaded 0.5")
        ssp.loadInterstitialAd(context, "i-1", listener, onShow, onPaid, 1.5, Any(), 0L, Bundle(), 30, "", "")
        await("loaded 1.5")
        ssp.loadAppOpenAd(context, "", listener, onShow, onPaid, 2.0, Any(), 0L, Bundle(), 30, "")
        await("failed to load INVALID_INPUT")
    }

    @Test
    fun rewardedAlsoRequestsTheInterstitialUnitAndReportsTheFirstLoadOnly() {
        initialized()
        ssp.loadRewardedAd(context, "", listener, onShow, onPaid, 2.0, Any(), "i-2", 0L, Bundle(), 30, "", "")
        await("loaded 2.0")
        ssp.loadRewardedInterstitialAd(context, "ri-1", listener, onShow, onPaid, 3.0, Any(), "i-3", 0L, Bundle(), 30, "", "")
        await("loaded 3.0")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded 2.0", "loaded 3.0"), events)
    }

    @Test
    fun aRewardedSpotForwardsTheSdksRewardAndAnInterstitialSpotRewardsOnDismissal() {
        initialized()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (rewarded in listOf(true, false)) {
            val spot = InneractiveAdSpotManager.get().createSpot()
            spot.addUnitController(InneractiveFullscreenUnitController())
            spot.requestAd(InneractiveAdRequest("r-1"))
            shadowOf(Looper.getMainLooper()).idle()
            val before = events.size
            ssp.showRewardedAd(activity, listOf(spot, rewarded), listener, listener, onShow, onPaid, 0)
            await("5 events") { events.size >= before + 5 }
        }
        assertEquals(listOf("displayed", "shown", "paid 0.0", "rewarded", "dismissed", "displayed", "shown", "paid 0.0", "dismissed", "rewarded"), events)
        ssp.showInterstitialAd(activity, "not a spot", listener, onShow, onPaid, 0)
        assertEquals("failed to show", events.last())
    }
}
