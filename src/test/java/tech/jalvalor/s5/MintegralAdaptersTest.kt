package tech.jalvalor.s5

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.ads.AdCache
import app.ads.DefaultAdConfigs
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import crackleserver.CrackleConfigServer
import helpers.SdkState
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSettings
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdLoadCallback
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * The Mintegral adapters driven as the Crackle SDK drives an SSP (init, getBid, load, show),
 * against the Mintegral stand-in; loaded ads are taken from the SDK's ad queue.
 */
@RunWith(RobolectricTestRunner::class)
class MintegralAdaptersTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val listener = object : CrackleAdListener, CrackleAdViewAdListener, CrackleUserRewardListener {
        override fun onAdLoaded(price: Double) { events += "loaded $price" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failedToLoad ${adsError.code}" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "failedToShow ${adsError.code}" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onUserRewarded(crackleReward: CrackleReward) { events += "reward ${crackleReward.amount}" }
    }
    private val onShown = { events += "shown"; Unit }
    private val onPaid = { price: Double -> events += "paid $price"; Unit }

    private val crackleConfig = AdCache.config
    private val crackleAds = AdCache.cachedAds.toList()

    @Before
    fun setUp() {
        if (server == null) server = CrackleConfigServer.start("0123456789abcdef").also {
            System.setProperty("crackle.server", it.baseUrl())
        }
        AdCache.config = DefaultAdConfigs.buildDefaultConfig()
        AdCache.cachedAds.clear()
        ZZS5.isInterstitialAdCalled.set(false)
    }

    /** Leaves the SDK's config, queue and settings as the other tests had them. */
    @After
    fun tearDown() {
        AdCache.config = crackleConfig
        AdCache.cachedAds.clear()
        AdCache.cachedAds.addAll(crackleAds)
        CrackleSettings.gdprConsent = null
        CrackleSettings.doNotTrackStatus = null
    }

    @Test
    fun initRetriesUntilTheNetworkIsBackWithConsentAndDoNotTrackPushed() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        CrackleSettings.gdprConsent = true
        CrackleSettings.doNotTrackStatus = true
        MBridgeSDK.consentStatus = null
        SdkState.initStarted.set(false)
        SdkState.initCallbacks.clear() // earlier Crackle starts' callbacks would run again
        var initialized = false
        ZZS12.instance.init(context, "12345", "", 0, "crackle-id") { initialized = true }
        await("first attempt") { MBridgeSDK.consentStatus != null }
        shadowOf(connectivity).setActiveNetworkInfo(network)
        assertTrue(!initialized)
        await("second attempt", 15000) { initialized }
        assertEquals(1, MBridgeSDK.consentStatus)
        assertTrue(MBridgeSDK.doNotTrack)
        ready = true
    }

    @Test
    fun interstitialIsBidLoadedAndShown() {
        val bid = bid(AdFormat.I)
        assertEquals("win:222", BidResponsed.NOTICES.last())
        ZZS5.instance.loadInterstitialAd(context, bid.label, listener, onShown, onPaid, bid.price, bid.extras, 0L, Bundle(), 30, "", UNIT)
        await("loaded") { events.isNotEmpty() }
        ZZS5.instance.showInterstitialAd(activity(), queued(), listener, onShown, onPaid, 0)
        await("dismissed") { "dismissed" in events }
        assertEquals(listOf("paid 0.001", "loaded 1.0", "shown", "displayed", "dismissed"), events)
    }

    @Test
    fun rewardedIsBidLoadedShownAndRewarded() {
        val bid = bid(AdFormat.R)
        ZZS5.instance.loadRewardedAd(context, bid.label, listener, onShown, onPaid, bid.price, bid.extras, "", 0L, Bundle(), 30, "", UNIT)
        await("loaded") { events.isNotEmpty() }
        ZZS5.instance.showRewardedAd(activity(), queued(), listener, listener, onShown, onPaid, 0)
        await("dismissed") { "dismissed" in events }
        assertEquals(listOf("paid 0.001", "loaded 1.0", "shown", "displayed", "reward 1", "dismissed"), events)
    }

    @Test
    fun rewardedInterstitialIsBidLoadedShownAndRewarded() {
        val bid = bid(AdFormat.RI)
        ZZS5.instance.loadRewardedInterstitialAd(context, bid.label, listener, onShown, onPaid, bid.price, bid.extras, "", 0L, Bundle(), 30, "", UNIT)
        await("loaded") { events.isNotEmpty() }
        ZZS5.instance.showRewardedInterstitialAd(activity(), queued(), listener, listener, onShown, onPaid, 0)
        await("dismissed") { "dismissed" in events }
        assertEquals(listOf("paid 0.001", "loaded 1.0", "shown", "displayed", "reward 1", "dismissed"), events)
    }

    @Test
    fun appOpenSplashIsBidLoadedAndShown() {
        val bid = bid(AdFormat.AO)
        ZZS5.instance.loadAppOpenAd(context, bid.label, listener, onShown, onPaid, bid.price, bid.extras, 0L, Bundle(), 30, UNIT)
        await("loaded") { events.isNotEmpty() }
        val splash = queued()
        assertEquals(bid.extras, (splash as List<*>)[1])
        val host = activity()
        ZZS5.instance.showAppOpenAd(host, splash, listener, onShown, onPaid)
        await("dismissed") { "dismissed" in events }
        assertEquals(listOf("paid 0.001", "loaded 1.0", "shown", "displayed", "dismissed"), events)
        // The splash's overlay left the app's content view with the ad.
        assertEquals(0, host.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
    }

    @Test
    fun bannerIsBidLoadedAndCountsItsImpressionOnScreen() {
        val bid = bid(AdFormat.B())
        ZZS5.instance.loadBannerAd(context, bid.label, listOf(AdFormat.B()), listener, onShown, onPaid, bid.price, bid.extras, 0L, Bundle(), 30, false, UNIT, "tag")
        await("loaded") { events.isNotEmpty() }
        val banner = (queued() as List<*>)[0] as ViewGroup
        activity().setContentView(banner)
        await("impression") { "shown" in events }
        assertEquals(listOf("paid 0.001", "loaded 1.0", "shown"), events)
    }

    @Test
    fun nativeIsBidLoadedAndRenderedIntoTheBinderLayout() {
        val bid = bid(AdFormat.N)
        ZZS5.instance.loadNativeAd(context, bid.label, listener, onShown, onPaid, bid.price, bid.extras, 0L, Bundle(), 30, UNIT, "tag")
        await("loaded") { events.isNotEmpty() }
        val binder = CrackleNativeAdViewBinder.Builder(R.layout.native_large_layout_template)
            .setHeadlineTextViewId(R.id.headline_txt).setBodyTextViewId(R.id.body_txt)
            .setCallToActionButtonId(R.id.cta).setIconImageViewId(R.id.ad_icon).build()
        val view = ZZS5.instance.showNativeAd(context, queued() as CrackleNativeAd, binder)
        assertEquals("House ad 222", view.findViewById<TextView>(R.id.headline_txt)!!.text.toString())
        activity().setContentView(view)
        await("impression") { "shown" in events }
    }

    @Test
    fun zzs12LoadsAndShowsWithoutBidding() {
        initialized()
        ZZS12.instance.loadInterstitialAd(context, "333~444", listener, onShown, onPaid, 1.5, "", 0L, Bundle(), 30, "", UNIT)
        await("loaded") { events.isNotEmpty() }
        ZZS12.instance.showInterstitialAd(activity(), queued(), listener, onShown, onPaid, 0)
        await("dismissed") { "dismissed" in events }
        assertEquals(listOf("paid 0.0015", "loaded 1.5", "shown", "displayed", "dismissed"), events)
    }

    @Test
    fun aBidUnderAHigherOneGetsTheLossNoticeAndFreesTheFormat() {
        initialized()
        var error: AdsError? = null
        ZZS5.instance.getBid(context, "111~222", AdFormat.I, 2.0, "", false, UNIT, callback({}, { error = it }))
        await("no bid") { error != null }
        assertEquals("loss:222:102", BidResponsed.NOTICES.last())
        assertEquals("Has no bid", error!!.message)
        bid(AdFormat.I)
    }

    @Test
    fun showingAnAdThatIsNotReadyFailsAndFreesTheFormat() {
        bid(AdFormat.I)
        var refused: AdsError? = null
        ZZS5.instance.getBid(context, "111~222", AdFormat.I, 0.5, "", false, UNIT, callback({}, { refused = it }))
        assertEquals(-2, refused!!.code)
        ZZS5.instance.showInterstitialAd(activity(), MBBidNewInterstitialHandler(context, "111", "222"), listener, onShown, onPaid, 0)
        await("show failure") { events.isNotEmpty() }
        assertEquals(listOf("failedToShow -1"), events)
        bid(AdFormat.I)
    }

    /** Inits the SDK through ZZS5 once, unless a test did it already. */
    private fun initialized() {
        if (ready) return
        SdkState.initStarted.set(false)
        SdkState.initCallbacks.clear() // earlier Crackle starts' callbacks would run again
        ZZS5.instance.init(context, "12345", "", 0, "crackle-id") { ready = true }
        await("init") { ready }
    }

    /** A winning bid for the unit 111~222 at the stand-in's 1.0 CPM over a 0.5 floor. */
    private fun bid(format: AdFormat): AdConfig2 {
        initialized()
        var bid: AdConfig2? = null
        ZZS5.instance.getBid(context, "111~222", format, 0.5, "", false, UNIT, callback({ bid = it }, { events += "noBid" }))
        await("bid") { bid != null }
        assertEquals(UNIT, bid!!.adUnitId)
        return bid!!
    }

    private fun callback(onReady: (AdConfig2) -> Unit, onError: (AdsError) -> Unit) = object : AdLoadCallback {
        override fun onAdReady(adConfig2: AdConfig2) = onReady(adConfig2)
        override fun onAdError(adsError: AdsError) = onError(adsError)
    }

    /** The ad the adapter put in the SDK's queue. */
    private fun queued(): Any = AdCache.cachedAds.last().ad

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun await(what: String, millis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$what: $events", done())
    }

    companion object {
        const val UNIT = "CR_AND_MTG_0001_1"
        var server: CrackleConfigServer? = null
        var ready = false
    }
}
