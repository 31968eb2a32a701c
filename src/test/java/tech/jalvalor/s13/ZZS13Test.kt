package tech.jalvalor.s13

import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import app.ads.AdCache
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.RtbAdTestSupport
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/** SSP "13", the live adapter: the host's raw response list decides how each ad is served. */
@RunWith(RobolectricTestRunner::class)
class ZZS13Test : RtbAdTestSupport() {
    private val ssp = ZZS13.instance
    private val crackle = object : CrackleAdListener, CrackleAdViewAdListener {
        override fun onAdLoaded(price: Double) { events += "crackle loaded $price" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "crackle loadFailed ${adsError.code}" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "crackle showFailed ${adsError.message}" }
        override fun onAdDisplayed() { events += "crackle displayed" }
        override fun onAdClicked() { events += "crackle clicked" }
        override fun onAdDismissed() { events += "crackle dismissed" }
    }

    @Before
    fun start() {
        startServer()
        AdCache.cachedAds.clear()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun typeTwoLoadsAndShowsTheNetworkUnitThroughTheRtbSdk() {
        val raw = listOf("", "net-unit", "", "2", "", "")
        ssp.loadInterstitialAd(context, "crackle-unit", crackle, {}, {}, 3.0, raw, 0L, Bundle(), 30, "", "req-1")
        await("crackle loaded 3.0")
        val queued = AdCache.cachedAds.single().ad as List<*>
        assertEquals(listOf("crackle-unit", "2"), queued.drop(1))

        val video = shown(ShowFullScreenVideo::class.java) {
            ssp.showInterstitialAd(it, queued, crackle, { events += "impression recorded" }, {}, 0)
        }
        assertEquals(CrackleRtbInterstitialAd::class.java, queued[0]!!.javaClass)
        shadowOf(video.webView).webViewClient.onPageFinished(video.webView, "file:///android_asset/")
        video.trackImpression()
        video.trackStart(15.0)
        video.handleClickSkip()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        video.findViewById<ImageView>(R.id.btnClose)!!.performClick()
        await("crackle dismissed")
        assertEquals(listOf("crackle displayed", "impression recorded", "crackle dismissed"),
            events.filter { it.startsWith("crackle d") || it.startsWith("impression") })
    }

    @Test
    fun aShortRawResponseOrAnotherTypeFailsTheLoad() {
        ssp.loadInterstitialAd(context, "u", crackle, {}, {}, 1.0, listOf("", "n", "", "2"), 0L, Bundle(), 30, "", "r")
        ssp.loadInterstitialAd(context, "u", crackle, {}, {}, 1.0, listOf("", "n", "", "1", "", ""), 0L, Bundle(), 30, "", "r")
        ssp.loadBannerAd(context, "u", listOf(AdFormat.B()), crackle, {}, {}, 1.0, listOf("", "n", "", "2", "", ""), 0L, Bundle(), 30, false, "r", "")
        assertEquals(List(3) { "crackle loadFailed -1" }, events)
    }

    /** Plays the page: the outer HTML the WebView's script returns, JSON-encoded as WebView hands it over. */
    private fun check(webView: WebView, vararg pages: String) {
        val method = ZZS13::class.java.declaredMethods.single { it.name == "checkWebViewContent" }
        method.isAccessible = true
        method.invoke(ssp, context, webView, AdFormat.RB, crackle, {}, { _: Double -> }, 2.0,
            listOf("", "n", "", "1", "", "crackle-ad~~~data-id"), 30, "req", 1)
        for (page in pages) {
            shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(page)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    @Test
    fun anHtmlBannerLoadsOnceEveryMarkerIsOnThePage() {
        val webView = WebView(context)
        check(webView, "\"<html><body>crackle-ad</body></html>\"", "\"<html><div data-id=\\\"1\\\">crackle-ad</div></html>\"")
        assertEquals(listOf("crackle loaded 2.0"), events)
        val frame = (AdCache.cachedAds.single().ad as List<*>).single() as FrameLayout
        assertSame(webView, frame.getChildAt(0))
        // A rectangle banner: 300x250 dp.
        assertEquals(300, AdCache.cachedAds.single().crackleAd.width)
    }

    @Test
    fun anHtmlBannerWithoutItsMarkersIsNoFillAfterNineChecks() {
        val webView = WebView(context)
        check(webView, *Array(9) { "\"<html><body>other</body></html>\"" })
        assertEquals(listOf("crackle loadFailed ${AdErrors.noFill.code}"), events)
    }
}
