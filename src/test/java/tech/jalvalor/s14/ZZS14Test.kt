package tech.jalvalor.s14

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import app.ads.AdCache
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.Collections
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
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.s3.ZZS3

/** SSP "14" over the Google Mobile Ads stand-in, driven through the SSP calls the Crackle loaders make. */
@RunWith(RobolectricTestRunner::class)
class ZZS14Test : CrackleAdListener, CrackleAdViewAdListener, CrackleUserRewardListener {
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val context get() = RuntimeEnvironment.getApplication()
    private val ssp = ZZS14.instance

    @Before
    fun start() {
        AdCache.cachedAds.clear()
        ssp.init(context, "", "", 0, "") {}
        val end = System.currentTimeMillis() + 5000
        while (MobileAds.getInitializationStatus() == null && System.currentTimeMillis() < end) idle()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** Runs the main looper until [count] events start with [event], at most 5 s. */
    private fun await(event: String, count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (events.count { it.startsWith(event) } < count && System.currentTimeMillis() < end) idle()
    }

    @Test
    fun servesInterstitialRewardedAndBannerThroughTheCrackleQueue() {
        ssp.loadInterstitialAd(context, "unit-i", this, { events += "shown" }, { events += "paid" }, 1.5, Any(), 0L, Bundle(), 30, "", "req-i")
        ssp.loadRewardedAd(context, "unit-r", this, { events += "shown" }, { events += "paid" }, 2.0, Any(), "", 0L, Bundle(), 30, "", "req-r")
        ssp.loadBannerAd(context, "unit-b", listOf(AdFormat.B()), this, { events += "shown" }, { events += "paid" }, 0.5, Any(), 0L, Bundle(), 30, false, "req-b", "tag")
        await("loaded", 3)
        assertEquals(listOf("loaded 0.5", "loaded 1.5", "loaded 2.0"), events.filter { it.startsWith("loaded") }.sorted())
        assertTrue(AdCache.cachedAds.all { it.ssp == "14" })
        val queued = AdCache.cachedAds.map { it.ad }
        assertEquals(3, queued.size)

        events.clear()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ssp.showInterstitialAd(activity, queued.single { it is AdManagerInterstitialAd }, this, { events += "shown" }, {}, 0)
        idle()
        ssp.showRewardedAd(activity, queued.single { it is RewardedAd }, this, this, { events += "shown" }, {}, 0)
        await("displayed", 2)
        assertEquals(2, events.count { it == "displayed" })
        assertEquals(2, events.count { it == "shown" })
        assertEquals(1, events.count { it.startsWith("rewarded") })
    }

    @Test
    fun anAdOfAnotherKindFailsToShow() {
        ssp.showInterstitialAd(Robolectric.buildActivity(Activity::class.java).setup().get(), "not an ad", this, {}, {}, 0)
        assertEquals(listOf("showFailed -1"), events)
    }

    @Test
    fun servesOnlyOlderGoogleSdksWhereZzs3ServesNewerOnes() {
        // The stand-in is Google Mobile Ads 23.6.0: past 23.3.0, so "3" is loaded and "14" is not.
        assertFalse(ssp.isCompatibleWithPublisher())
        assertTrue(ZZS3().isCompatibleWithPublisher())
    }

    override fun onAdLoaded(price: Double) { events += "loaded $price" }
    override fun onAdFailedToLoad(adsError: AdsError) { events += "loadFailed ${adsError.code}" }
    override fun onAdFailedToShow(adsError: AdsError) { events += "showFailed ${adsError.code}" }
    override fun onAdDisplayed() { events += "displayed" }
    override fun onAdClicked() { events += "clicked" }
    override fun onAdDismissed() { events += "dismissed" }
    override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded ${crackleReward.amount}" }
}
