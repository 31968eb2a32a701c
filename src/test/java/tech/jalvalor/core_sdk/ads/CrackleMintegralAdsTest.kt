package tech.jalvalor.core_sdk.ads

import android.app.Activity
import app.ads.AdCache
import com.mbridge.msdk.mbbid.out.BidResponsed
import crackleserver.CrackleConfigServer
import helpers.SdkState
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleTestSupport
import tech.jalvalor.core_sdk.CrackleTestSupport.waitFor
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Crackle formats served by the bidding Mintegral adapter (ZZS5) over the Mintegral stand-in:
 * CrackleSdk.initialize against the stand-in config server's "bidders" data set, which enables
 * SSP 5 and adds its interstitial and rewarded units.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleMintegralAdsTest {
    private lateinit var server: CrackleConfigServer
    private val context get() = RuntimeEnvironment.getApplication()
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val listener = object : CrackleAdListener {
        override fun onAdLoaded(price: Double) { events += "loaded" }
        override fun onAdFailedToLoad(error: AdsError) { events += "failed: ${error.message}" }
        override fun onAdFailedToShow(error: AdsError) { events += "failed to show" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdClicked() { events += "clicked" }
    }

    @Before
    fun start() {
        // The Mintegral SDK starts anew, as in a new app process.
        SdkState.initStarted.set(false)
        SdkState.initCallbacks.clear()
        server = CrackleTestSupport.startSdk("bidders")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aMintegralInterstitialIsBidLoadedAndShownThroughZZS5() {
        waitFor { AdCache.sspByName.containsKey("5") }
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0005_5")
        ad.setListener(listener)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        // The bid won; the load used its token and the SSP's own unit.
        assertEquals("win:222", BidResponsed.NOTICES.last())
        ad.showAd(activity)
        waitFor { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun aMintegralRewardedAdIsBidLoadedShownAndRewardsThroughZZS5() {
        waitFor { AdCache.sspByName.containsKey("5") }
        val ad = CrackleRewardedAd(context, "CR_AND_RWD_0005_5")
        ad.setListener(listener)
        ad.setRewardedListener(object : CrackleUserRewardListener {
            override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded" }
        })
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        ad.showAd(activity)
        waitFor { "dismissed" in events }
        assertEquals(listOf("loaded", "rewarded", "displayed", "dismissed"), events)
    }

    private val activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()
}
