package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdCache
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.MBBannerView
import crackleserver.CrackleConfigServer
import helpers.SdkState
import java.util.Collections
import network.ErrorLogger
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
import rtbserver.RtbBidServer
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleTestSupport
import tech.jalvalor.core_sdk.CrackleTestSupport.waitFor
import tech.jalvalor.core_sdk.R as CoreR
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * Crackle formats served by the Mintegral adapters (ZZS5 bidding, ZZS12 not, over the Mintegral
 * stand-in) and the RTB adapter (ZZS10, from the stand-in bid server): CrackleSdk.initialize against
 * the stand-in config server's "bidders" data set, which enables SSPs 5, 10 and 12 and adds units
 * each serves alone.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleBiddersTest {
    private lateinit var server: CrackleConfigServer
    private val context get() = RuntimeEnvironment.getApplication()
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val listener = CrackleTestSupport.fullScreenListener(events)
    private val rewards = object : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded" }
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
        ad.setRewardedListener(rewards)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        ad.showAd(activity)
        waitFor { "dismissed" in events }
        assertEquals(listOf("loaded", "rewarded", "displayed", "dismissed"), events)
    }

    @Test
    fun aMintegralBannerIsBidLoadedAndShownThroughZZS5() {
        waitFor { AdCache.sspByName.containsKey("5") }
        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val view = CrackleAdView(host)
        host.setContentView(view)
        view.setAdUnit("CR_AND_BAN_50_320_5")
        view.setAdSizes(AdSize.BANNER)
        view.setListener(CrackleTestSupport.listener(events))
        view.loadAd()
        waitFor { events.isNotEmpty() }
        // The stand-in bids 1.0; the Mintegral banner, in the adapter's frame, is shown in the view.
        assertEquals(listOf("loaded 1.0"), events)
        assertTrue((view.getChildAt(0) as ViewGroup).getChildAt(0) is MBBannerView)
        view.destroy()
    }

    @Test
    fun aMintegralNativeAdIsBidLoadedAndRenderedThroughZZS5() {
        waitFor { AdCache.sspByName.containsKey("5") }
        var nativeAd: CrackleNativeAd? = null
        CrackleAdLoader.Builder(context, "CR_AND_NAT_0005_5")
            .forNativeAd { nativeAd = it }
            .withCrackleListener(CrackleTestSupport.listener(events))
            .build().loadAd()
        waitFor { nativeAd != null }
        assertEquals(listOf("loaded 1.0"), events)
        val binder = CrackleNativeAdViewBinder.Builder(CoreR.layout.native_large_layout_template)
            .setHeadlineTextViewId(CoreR.id.headline_txt).build()
        val view = CrackleNativeAdView(activity, nativeAd!!, binder)
        assertEquals("House ad 222", view.findViewById<TextView>(CoreR.id.headline_txt)!!.text.toString())
    }

    @Test
    fun aMintegralSplashIsBidLoadedAndShownAsAppOpenThroughZZS5() {
        waitFor { AdCache.sspByName.containsKey("5") }
        val ad = CrackleAppOpenAd(context, "CR_AND_APO_0005_5")
        ad.setListener(listener)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        ad.showAd(activity)
        waitFor { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun aMintegralRewardedInterstitialIsBidLoadedShownAndRewardsThroughZZS5() {
        waitFor { AdCache.sspByName.containsKey("5") }
        val ad = CrackleRewardedInterstitialAd(context, "CR_AND_RWI_0005_5")
        ad.setListener(listener)
        ad.setRewardedListener(rewards)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        ad.showAd(activity)
        waitFor { "dismissed" in events }
        assertEquals(listOf("loaded", "rewarded", "displayed", "dismissed"), events)
    }

    @Test
    fun aMintegralInterstitialIsLoadedAndShownWithoutBiddingThroughZZS12() {
        // ZZS12 starts Mintegral through ZZS5 and loads the unit's own Mintegral unit (333~444).
        waitFor { AdCache.sspByName.containsKey("12") }
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0012_12")
        ad.setListener(listener)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        ad.showAd(activity)
        waitFor { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun aBannerIsServedThroughZZS10FromTheBidServer() {
        val bids = startBidServer()
        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val view = CrackleAdView(host)
        host.setContentView(view)
        view.setAdUnit("CR_AND_BAN_50_320_10")
        view.setAdSizes(AdSize.BANNER)
        view.setListener(CrackleTestSupport.listener(events))
        view.loadAd()
        waitFor { events.isNotEmpty() }
        // The bid server bids the unit's floor, 1.50.
        assertEquals(listOf("loaded 1.5"), events)
        assertTrue(view.getChildAt(0) is CrackleRtbBannerView)
        view.destroy()
        bids.stop()
    }

    @Test
    fun anRtbInterstitialIsLoadedShownAndDismissedThroughZZS10() {
        val bids = startBidServer()
        val ad = CrackleInterstitialAd(context, "CR_AND_INT_0010_10")
        ad.setListener(listener)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        watchToTheEnd { ad.showAd(it) }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        bids.stop()
    }

    @Test
    fun anRtbRewardedAdRewardsThroughZZS10() {
        val bids = startBidServer()
        val ad = CrackleRewardedAd(context, "CR_AND_RWD_0010_10")
        ad.setListener(listener)
        ad.setRewardedListener(rewards)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        watchToTheEnd { ad.showAd(it) }
        assertEquals(listOf("loaded", "rewarded", "displayed", "dismissed"), events)
        bids.stop()
    }

    @Test
    fun anRtbAppOpenAdIsShownThroughZZS10() {
        val bids = startBidServer()
        val ad = CrackleAppOpenAd(context, "CR_AND_APO_0010_10")
        ad.setListener(listener)
        ad.loadAd()
        waitFor { events.isNotEmpty() }
        watchToTheEnd { ad.showAd(it) }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        bids.stop()
    }

    /** The stand-in bid server, for ZZS10 once the SDK has started it. */
    private fun startBidServer(): RtbBidServer {
        val bids = RtbBidServer.start()
        System.setProperty(ErrorLogger.BID_URL_PROPERTY, bids.baseUrl())
        waitFor { AdCache.sspByName.containsKey("10") }
        return bids
    }

    /** Shows from a host activity, plays the video the RTB SDK started to its end and closes it. */
    private fun watchToTheEnd(show: (Activity) -> Unit) {
        val host = activity
        show(host)
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val started = shadowOf(host).nextStartedActivity
        val video = Robolectric.buildActivity(ShowFullScreenVideo::class.java, started).setup().get()
        shadowOf(video.webView).webViewClient.onPageFinished(video.webView, "file:///android_asset/")
        video.trackImpression()
        video.trackStart(15.0)
        video.trackCompleteVideo()
        video.handleClickSkip()
        shadowOf(Looper.getMainLooper()).idle()
        video.findViewById<ImageView>(R.id.btnClose)!!.performClick()
        waitFor { "dismissed" in events }
    }

    private val activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()
}
