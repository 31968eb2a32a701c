package tech.jalvalor.cracklertbsdk.ads

import android.os.Looper
import android.view.View
import android.widget.ImageView
import ads.rtb.tasks.InterstitialAdEventListener
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtb.RtbAdStatistics
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

@RunWith(RobolectricTestRunner::class)
class CrackleRtbInterstitialAdTest : RtbAdTestSupport() {

    @Before
    fun start() = startServer()

    @After
    fun stop() = server.stop()

    private fun loaded(): CrackleRtbInterstitialAd {
        val ad = CrackleRtbInterstitialAd("unit-i")
        ad.setListener(this)
        ad.load(context, 3.0)
        await("loaded 3.0")
        return ad
    }

    @Test
    fun loadsAVastBidAndPlaysItInTheVideoPlayer() {
        val ad = loaded()
        val video = shown(ShowFullScreenVideo::class.java) { ad.show(it) }
        val page = shadowOf(video.webView).lastLoadDataWithBaseURL!!.data
        assertTrue(page.contains("${server.baseUrl()}/media/ad.mp4") && page.contains("video/mp4"))

        shadowOf(video.webView).webViewClient.onPageFinished(video.webView, "file:///android_asset/")
        shadowOf(Looper.getMainLooper()).idle()
        video.trackImpression()
        video.trackImpression()
        video.trackStart(15.0)
        video.trackFirstQuartile()
        video.trackMidPoint()
        video.trackThirdQuartile()
        video.muteAudio()
        video.handleClickVideo()
        video.trackCompleteVideo()
        video.handleClickSkip()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        video.findViewById<ImageView>(R.id.btnClose)!!.performClick()
        await("dismissed")

        assertEquals(listOf("loaded 3.0", "impression", "impression", "displayed", "clicked", "dismissed"), events)
        val pixels = server.await("/pixel/", 20, 5000).map { it.substringAfter("/pixel/").substringBefore('?') }
        assertEquals(1, pixels.count { it == "impression" })
        assertEquals(emptyList<String>(), listOf("vast-impression", "vast-start", "vast-firstQuartile", "vast-midpoint",
            "vast-thirdQuartile", "vast-complete", "vast-mute", "vast-click", "click", "q1", "q2", "q3", "q4",
            "viewable", "vast-closeLinear") - pixels.toSet())
        assertFalse("vast-skip" in pixels)
        assertEquals(listOf("sessionStart", "loaded:skippable@5.0", "impressionOccurred", "impressionOccurred", "start", "firstQuartile",
            "midpoint", "thirdQuartile", "volumeChange:0.0", "adUserInteraction:CLICK", "complete"),
            video.adSession!!.events())
        assertFalse(ad.isReady())
    }

    @Test
    fun loadsHtmlMarkupAndShowsItWithMraid() {
        val ad = CrackleRtbInterstitialAd("unit-h")
        ad.setListener(this)
        ad.load(context, "<a href=\"https://example.test/landing\">Ad</a>")
        await("loaded 0.0")
        val page = shown(ShowFullScreenStatic::class.java) { ad.show(it) }
        assertTrue(shadowOf(page.webView).lastLoadDataWithBaseURL!!.data.contains("<a href=\"https://example.test/landing\">Ad</a>"))

        shadowOf(page.webView).webViewClient.onPageFinished(page.webView, "file:///android_asset/")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("fireMraidStateChangeEvent"))
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, "https://example.test/landing")
        page.enableCloseActivity()
        shadowOf(Looper.getMainLooper()).idle()
        val close = page.findViewById<ImageView>(R.id.btnClose)!!
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        await("dismissed")

        assertEquals(listOf("loaded 0.0", "displayed", "impression", "clicked", "dismissed"), events)
        assertTrue(page.isFinishing)
    }

    @Test
    fun recordedEventsAreReplayedAfterDismissal() {
        val ad = loaded()
        val now = System.currentTimeMillis()
        InterstitialAdEventListener(ad).onAdClosed(listOf(now to "impressions", now to "firstQuartile", now to "click"))

        val pixels = server.await("/pixel/", 6, 5000).map { it.substringAfter("/pixel/").substringBefore('?') }
        assertEquals(setOf("vast-impression", "impression", "vast-firstQuartile", "q1", "vast-click", "click"), pixels.toSet())
        assertEquals(listOf("loaded 3.0", "dismissed"), events)
    }

    @Test
    fun expiredAdIsNotShown() {
        val ad = loaded()
        ad.loadTime -= 3600
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        ad.show(host)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(null, shadowOf(host).nextStartedActivity)
        assertEquals("failedToDisplay Ad Expired Error", events.last())
        assertFalse(ad.isReady())
    }

    @Test
    fun vastParsedAfterTheTimeoutIsQueuedForTheNextLoad() {
        val slow = """<VAST version="4.0"><Ad id="s"><Wrapper><VASTAdTagURI><![CDATA[${server.baseUrl()}/vast?depth=0&id=slow&delay=6000]]></VASTAdTagURI></Wrapper></Ad></VAST>"""
        val late = CrackleRtbInterstitialAd("unit-s")
        late.setListener(this)
        late.load(context, slow)
        await("loadFailed 1000")
        val end = System.currentTimeMillis() + 5000
        while (RtbAdStatistics.queue.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(1, RtbAdStatistics.queue.size)

        events.clear()
        val next = CrackleRtbInterstitialAd("unit-n")
        next.setListener(this)
        next.load(context, 1.0)
        assertEquals(listOf("loaded 0.0"), events)
        assertTrue(next.isReady() && RtbAdStatistics.queue.isEmpty())
        assertTrue(server.received().none { it.startsWith("/bid") })
    }

    @Test
    fun videoThatDoesNotRenderFailsWith901() {
        val ad = loaded()
        val video = shown(ShowFullScreenVideo::class.java) { ad.show(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        assertEquals("failedToDisplay SLOW_ACTIVITY_RENDER_ERR", events.last())
        assertTrue(video.isFinishing)
    }
}
