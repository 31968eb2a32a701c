package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.os.Looper
import android.widget.LinearLayout
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk

@RunWith(RobolectricTestRunner::class)
class CrackleRtbBannerViewTest : RtbAdTestSupport() {

    @Before
    fun start() = startServer()

    @After
    fun stop() = server.stop()

    private fun banner(vararg sizes: AdSize, floor: Double = 1.0): CrackleRtbBannerView {
        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        return CrackleRtbBannerView(host).apply {
            host.setContentView(this)
            setAdUnit("unit-b")
            setAdSizes(sizes.toList())
            setFloorPrice(floor)
            setListener(this@CrackleRtbBannerViewTest)
        }
    }

    @Test
    fun htmlBidRendersInTheBannerWebViewAndFiresItsTrackersOnce() {
        val view = banner(AdSize.BANNER)
        view.loadAndShowAd()
        await("bannerLoaded 320x50")
        val web = view.bannerWebView!!
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL!!.data.contains("Stand-in banner"))
        val density = view.resources.displayMetrics.density
        assertEquals((320 * density + 0.5f).toInt(), view.layoutParams.width)

        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/")
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${server.baseUrl()}/landing")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${server.baseUrl()}/landing")
        assertEquals(listOf("displayed", "impression", "clicked", "clicked"), events.drop(1))
        assertEquals(1, server.await("/pixel/impression", 1, 3000).size)
        assertEquals(1, server.await("/pixel/viewable", 1, 3000).size)
        Thread.sleep(300)
        assertEquals(1, server.received().count { it.startsWith("/pixel/click") })

        // Shown again on the same view, the new creative replaces the old one.
        events.clear()
        view.loadAndShowAd()
        await("bannerLoaded 320x50")
        assertEquals(listOf(view.bannerWebView), (0 until view.childCount).map { view.getChildAt(it) })

        view.destroy()
        assertEquals(0, view.childCount)
    }

    @Test
    fun aRectangleGetsAVastBidThatPlaysInTheMrecVideo() {
        val view = banner(AdSize.RECTANGLE)
        view.loadAndShowAd()
        await("bannerLoaded 300x250")
        val video = view.mrecVideo!!
        view.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertNull(view.bannerWebView)
        assertTrue(shadowOf(video.webView).lastLoadDataWithBaseURL!!.data.contains("${server.baseUrl()}/media/ad.mp4"))
        video.trackImpression()
        server.await("/pixel/impression", 1, 3000)
        assertTrue(events.contains("impression"))
        video.trackFirstQuartile()
        video.trackMidPoint()
        video.trackThirdQuartile()
        video.trackCompleteVideo()
        for (quartile in listOf("q1", "q2", "q3", "q4")) assertEquals(quartile, 1, server.await("/pixel/$quartile", 1, 3000).size)
    }

    @Test
    fun aBannerInALinearLayoutTakesTheCreativeSizeInItsParentsKindOfParams() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val column = LinearLayout(host).also { host.setContentView(it) }
        val view = CrackleRtbBannerView(host).apply {
            column.addView(this)
            setAdUnit("unit-b")
            setAdSizes(listOf(AdSize.BANNER))
            setListener(this@CrackleRtbBannerViewTest)
        }
        view.loadAndShowAd()
        await("bannerLoaded 320x50")
        column.measure(0, 0)
        assertTrue(view.layoutParams is LinearLayout.LayoutParams)
        assertEquals((320 * view.resources.displayMetrics.density + 0.5f).toInt(), view.layoutParams.width)
    }

    @Test
    fun showAdRendersABidJsonOnAViewThatLoaded() {
        val first = banner(AdSize.BANNER)
        first.loadAndShowAd()
        await("bannerLoaded")
        val cached = bidJson

        events.clear()
        val view = banner(AdSize.BANNER)
        view.loadAd()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.isEmpty())
        view.showAd(cached)
        await("bannerLoaded 320x50")
        assertNotNull(view.bannerWebView)

        // Views that never loaded render the bid they are given as well, HTML or VAST.
        events.clear()
        val fresh = banner(AdSize.BANNER)
        fresh.showAd(cached)
        await("bannerLoaded 320x50")
        assertTrue(shadowOf(fresh.bannerWebView!!).lastLoadDataWithBaseURL!!.data.contains("Stand-in banner"))
        banner(AdSize.RECTANGLE).loadAndShowAd()
        await("bannerLoaded 300x250")
        val vastBid = bidJson
        events.clear()
        val video = banner(AdSize.RECTANGLE)
        video.showAd(vastBid)
        await("bannerLoaded 300x250")
        video.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(shadowOf(video.mrecVideo!!.webView).lastLoadDataWithBaseURL!!.data.contains("${server.baseUrl()}/media/ad.mp4"))
    }

    @Test
    fun loadChecksComeFirstAndANoFillIsReported() {
        banner(AdSize.BANNER).apply { setAdUnit("") }.loadAd()
        banner().loadAd()
        banner(AdSize.BANNER, floor = 9.0).loadAndShowAd()
        await("loadFailed 204")
        CrackleRtbSdk.initialized.set(false)
        banner(AdSize.BANNER).loadAd()
        CrackleRtbSdk.initialized.set(true)
        assertEquals(listOf("loadFailed 2", "loadFailed 3", "loadFailed 204", "loadFailed -1"), events)
    }
}
