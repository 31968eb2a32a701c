package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import app.ads.AdCache
import com.fyber.a_2
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.banner.BannerView
import crackleserver.CrackleConfigServer
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleTestSupport
import tech.jalvalor.core_sdk.CrackleTestSupport.waitFor

/**
 * Crackle formats served by the Fyber adapters (ZZS6 over the Inneractive stand-in, ZZS15 over the
 * FairBid stand-in): the publisher's own FairBid runs first, then CrackleSdk.initialize against
 * the stand-in config server's "fyber" data set, which enables SSPs 6 and 15 on the s6 key and
 * adds units each serves alone.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleFyberTest {
    private lateinit var server: CrackleConfigServer
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

    @Before
    fun start() {
        a_2.b("publisher-app").k(null).j(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
        Interstitial.request("pub-1")
        server = CrackleTestSupport.startSdk("fyber")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun anInneractiveInterstitialIsLoadedAndShownThroughZZS6() {
        waitFor { AdCache.sspByName.containsKey("6") }
        val ad = CrackleInterstitialAd(RuntimeEnvironment.getApplication(), "CR_AND_INT_0006_6")
        ad.setListener(CrackleTestSupport.fullScreenListener(events))
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        // The spot was queued under the Crackle unit, where the ad looks for it.
        ad.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        waitFor { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun aFairBidBannerIsLoadedAndShownThroughZZS15() {
        waitFor { AdCache.sspByName.containsKey("15") }
        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val view = CrackleAdView(host)
        host.setContentView(view)
        view.setAdUnit("CR_AND_BAN_50_320_15")
        view.setAdSizes(AdSize.BANNER)
        view.setListener(CrackleTestSupport.listener(events))
        view.loadAd()
        waitFor { events.isNotEmpty() }
        // The banner is priced by its payout, 0.001 an impression: a 1.00 CPM.
        assertEquals(listOf("loaded 1.0"), events)
        assertTrue((view.getChildAt(0) as ViewGroup).getChildAt(0) is BannerView)
        view.destroy()
    }
}
