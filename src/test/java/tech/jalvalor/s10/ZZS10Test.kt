package tech.jalvalor.s10

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.ads.AdCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.ads.RtbAdTestSupport
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/** SSP "10", the Crackle RTB SDK's adapter, against the stand-in bid server. */
@RunWith(RobolectricTestRunner::class)
class ZZS10Test : RtbAdTestSupport() {
    private val ssp = ZZS10.instance
    private val crackle = object : CrackleAdListener, CrackleUserRewardListener {
        override fun onAdLoaded(price: Double) { events += "crackle loaded $price" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "crackle loadFailed ${adsError.code}" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "crackle showFailed" }
        override fun onAdDisplayed() { events += "crackle displayed" }
        override fun onAdClicked() { events += "crackle clicked" }
        override fun onAdDismissed() { events += "crackle dismissed" }
        override fun onUserRewarded(crackleReward: CrackleReward) { events += "crackle rewarded" }
    }

    @Before
    fun start() {
        startServer()
        AdCache.cachedAds.clear()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun servesAnInterstitialBidThroughTheCrackleQueueAndShowsIt() {
        ssp.loadInterstitialAd(context, "unit-i", crackle, {}, {}, 2.0, Any(), 0L, Bundle(), 30, "", "req-i")
        await("crackle loaded 2.0")
        val queued = AdCache.cachedAds.single()
        assertEquals("10", queued.ssp)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ssp.showInterstitialAd(host, queued.ad, crackle, {}, {}, 0)
        var started: Intent? = null
        val end = System.currentTimeMillis() + 5000
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(host).nextStartedActivity
            Thread.sleep(20)
        }
        assertEquals(ShowFullScreenVideo::class.java.name, started?.component?.className)
    }

    private fun unitIdOf(ad: Any): String =
        ad.javaClass.getDeclaredField("adUnitId").apply { isAccessible = true }.get(ad) as String

    @Test
    fun defaultUnitIdsAreRewrittenWithThePackage() {
        ssp.loadInterstitialAd(context, "DefaultInterstitial", crackle, {}, {}, 2.0, Any(), 0L, Bundle(), 30, "", "req-i")
        await("crackle loaded")
        ssp.loadRewardedAd(context, "DefaultRewardedVideo_old", crackle, {}, {}, 2.0, Any(), "", 0L, Bundle(), 30, "", "req-r")
        val end = System.currentTimeMillis() + 8000
        while (AdCache.cachedAds.size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        val ids = AdCache.cachedAds.map { unitIdOf(it.ad) }.sorted()
        assertEquals(listOf("DefaultInterstitial_${context.packageName}", "DefaultRewardedVideo_${context.packageName}"), ids)
    }
}
