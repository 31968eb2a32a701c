package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.ads.AdAttributionHelper
import app.ads.AdCache
import app.ads.AdReturnTracker
import app.ads.NoFillChecker
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import crackleserver.CrackleConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.adloader.AutoLayoutMediaView
import tech.jalvalor.ads.MediaLayoutView
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleTestSupport
import tech.jalvalor.core_sdk.CrackleTestSupport.waitFor
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleMaxNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager

/**
 * Banner views and native ads through the SDK's entry points, after CrackleSdk.initialize against
 * the stand-in config server, served by the Google Ad Manager adapter (ZZS3) over the GMA stand-in.
 * The banner views load the unit of the stand-in's data set `test`, which refreshes every second.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleBannerNativeTest {
    private lateinit var server: CrackleConfigServer
    private val controller = Robolectric.buildActivity(Activity::class.java)
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        server = CrackleTestSupport.startSdk("test")
        controller.setup()
    }

    @After
    fun stop() = server.stop()

    private fun loadedBanner(): CrackleAdView {
        val view = CrackleAdView(controller.get())
        controller.get().setContentView(view)
        view.setAdSizes(AdSize.BANNER)
        view.setAdUnit("CR_AND_BAN_50_320_2")
        view.setListener(CrackleTestSupport.listener(events))
        view.loadAd()
        waitFor { events.isNotEmpty() && view.childCount > 0 }
        return view
    }

    /** Waits [ms] while the main looper runs. */
    private fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun bannerSizesMapToFormatsInOrder() {
        val view = CrackleAdView(controller.get())
        view.setAdSizes(AdSize.CUSTOM(300, 250), AdSize.LEADERBOARD, AdSize.InlineAdaptive(360), AdSize.CUSTOM(320, 90))
        // Standard sizes first (in the order given), then leaderboard, adaptive and custom ones;
        // custom sizes of a standard shape become the standard formats.
        assertEquals(listOf(AdFormat.RB, AdFormat.LB(), AdFormat.LeB, AdFormat.AB(360, "inline")), view.adFormats)
    }

    @Test
    fun bannerViewLoadsAndShowsAnAd() {
        val view = loadedBanner()
        assertTrue(events.first(), events.first().startsWith("loaded"))
        assertTrue(view.getChildAt(0) is ViewGroup)
    }

    @Test
    fun refreshStopsWhileTheActivityIsStoppedAndResumesWithIt() {
        val view = loadedBanner()
        val first = view.getChildAt(0)
        // Refreshed while the activity runs.
        waitFor { view.getChildAt(0) !== first }

        controller.pause().stop()
        val paused = view.getChildAt(0)
        pass(2500)
        assertSame(paused, view.getChildAt(0))

        controller.start().resume()
        waitFor { view.getChildAt(0) !== paused }
    }

    @Test
    fun destroyStopsTheRefreshAndRemovesTheAd() {
        val view = loadedBanner()
        view.destroy()
        pass(100)
        val heard = events.size
        pass(2500)
        assertEquals(0, view.childCount)
        assertEquals(heard, events.size)
    }

    @Test
    fun mediationViewLoadsGivesItsViewAndDestroysIt() {
        val view = CrackleMediationAdView(controller.get())
        view.setAdSizes(AdSize.BANNER)
        view.setListener(CrackleTestSupport.listener(events))
        view.loadAd()
        waitFor { events.isNotEmpty() }
        assertTrue(events.single(), events.single().startsWith("loaded"))
        val host = FrameLayout(controller.get())
        val ad = view.getView()
        host.addView(ad)

        view.destroy()
        pass(100)
        assertNull(ad.parent)
    }

    private fun loadNative(): Pair<CrackleAdLoader, CrackleNativeAd> {
        var nativeAd: CrackleNativeAd? = null
        val loader = CrackleAdLoader.Builder(controller.get(), "")
            .forNativeAd { nativeAd = it }
            .withCrackleListener(CrackleTestSupport.listener(events))
            .build()
        loader.loadAd()
        waitFor { nativeAd != null }
        assertTrue(events.single(), events.single().startsWith("loaded"))
        return loader to nativeAd!!
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun nativeAdRendersIntoTheViewsTheBinderNames() {
        val nativeAd = loadNative().second
        // The binder names the headline and the call to action, not the body.
        val binder = CrackleNativeAdViewBinder.Builder(R.layout.native_large_layout_template)
            .setHeadlineTextViewId(R.id.headline_txt).setCallToActionButtonId(R.id.cta).build()
        val rendered = CrackleNativeAdView(controller.get(), nativeAd, binder).getChildAt(0) as NativeAdView
        assertEquals(nativeAd.headline, text(rendered, R.id.headline_txt))
        assertSame(rendered.findViewById(R.id.headline_txt), rendered.headlineView)
        assertEquals("Install", text(rendered, R.id.cta))
        assertEquals("", text(rendered, R.id.body_txt))
        assertNull(rendered.bodyView)
    }

    @Test
    fun aNativeLoaderSendsItsNoticesForTheNativeUnit() {
        val loader = loadNative().first
        loader.sendWinNotice()
        loader.sendLossNotice(1.0)
        val unit = AdCache.findAdUnitInfo(AdFormat.N, "").adUnitId
        val entry = AdCache.mediationConfig.bidEntries.single { it.adUnitId == unit }
        assertEquals(listOf(1L, 1L), listOf(entry.winCount, entry.loseCount))
    }

    @Test
    fun requestIdsAreForgottenFiveMinutesAfterTheirRequest() {
        loadNative()
        assertTrue(AdReturnTracker.adReturnedIdMap.keys.all { it.toLongOrNull() != null })
        val old = (System.currentTimeMillis() - 360_000L).toString()
        assertFalse(NoFillChecker.trackAdRequest(old))
        assertFalse(NoFillChecker.trackAdRequest(old))
    }

    @Test
    fun nativeLoadLeavesACachedRewardedAdAlone() {
        CrackleRewardedAd(controller.get(), "CR_AND_RWD_0001_1").loadAd()
        waitFor { AdCache.cachedAds.isNotEmpty() }
        val rewarded = AdCache.cachedAds.single()
        // The cache falls back to an ad of the unit's kind (adType), which a rewarded ad is not.
        loadNative()
        assertTrue(rewarded in AdCache.cachedAds)
    }

    @Test
    fun bannerSizedLoadHandsOverABannerView() {
        val shown = mutableListOf<Any>()
        CrackleAdLoader.Builder(controller.get(), "")
            .forNativeAd { shown += it }
            .forCrackleAdView({ shown += it }, AdSize.BANNER)
            .withCrackleListener(CrackleTestSupport.listener(events))
            .build().loadAd()
        waitFor { shown.isNotEmpty() }
        assertTrue(events.first(), events.first().startsWith("loaded"))
        // The Ad Manager adapter answers a banner-sized request with a banner, shown in a new view.
        assertTrue((shown.single() as CrackleAdView).getChildAt(0) is ViewGroup)
    }

    @Test
    fun gamNativeViewShowsTheAdHandedOverForItsResponse() {
        val (loader, nativeAd) = loadNative()
        AdMediationManager.addGamNativeAd(loader, nativeAd)
        val binder = CrackleNativeAdViewBinder.Builder(R.layout.native_banner_layout_template)
            .setHeadlineTextViewId(R.id.headline_txt).build()
        val frame = CrackleGamNativeAdView.showNativeAd(controller.get(), "response-1", binder)
        // The same response shows the same ad again; another one finds none left.
        val again = CrackleGamNativeAdView.showNativeAd(controller.get(), "response-1", binder)
        assertEquals(nativeAd.headline, text(frame, R.id.headline_txt))
        assertEquals(nativeAd.headline, text(again, R.id.headline_txt))
        assertEquals(0, CrackleGamNativeAdView.showNativeAd(controller.get(), "response-2", binder).childCount)
        CrackleGamNativeAdView.destroyNativeAd("response-1")
        assertEquals(0, CrackleGamNativeAdView.showNativeAd(controller.get(), "response-1", binder).childCount)
    }

    @Test
    fun videoIsShownInASelfLayingMediaView() {
        val nativeAd = loadNative().second
        // The host's placeholder holds video and sits in a layout that is no frame.
        val placeholder = MediaView(controller.get())
        placeholder.mediaContent = object : MediaContent {
            override fun hasVideoContent() = true
            override fun getMainImage() = null
        }
        val parent = LinearLayout(controller.get()).apply { addView(placeholder) }
        controller.get().setContentView(parent)
        // As the MAX adapter does with a host's own layout: the ad view takes the placeholder's place.
        CrackleMaxNativeAdView(controller.get(), nativeAd, null, parent, placeholder, listOf())
        val media = (parent.getChildAt(0) as NativeAdView).mediaView
        assertTrue(media is MediaLayoutView)

        // Both media views measure themselves at the bounds a parent gives them, also under a
        // parent that lays them out without measuring.
        val host = object : ViewGroup(controller.get()) {
            override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
        }
        controller.get().setContentView(host)
        (media!!.parent as ViewGroup).removeView(media)
        for (view in listOf(media, AutoLayoutMediaView(controller.get()))) {
            host.addView(view)
            view.layout(0, 0, 120, 60)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(120, 60), listOf(view.measuredWidth, view.measuredHeight))
        }
    }

    @Test
    fun attributionBadgeNamesTheSspAtTheBottomAndGoes() {
        val root = FrameLayout(controller.get())
        AdAttributionHelper.addAdAttribution(controller.get(), root, "3")
        shadowOf(Looper.getMainLooper()).idle()
        val badge = root.getChildAt(0) as TextView
        assertEquals("3", badge.text.toString())
        assertEquals(android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL, (badge.layoutParams as FrameLayout.LayoutParams).gravity)
        AdAttributionHelper.removeAdAttribution(root)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, root.childCount)
    }
}
