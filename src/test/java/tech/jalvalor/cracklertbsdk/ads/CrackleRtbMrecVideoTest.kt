package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import java.time.Duration
import kotlinx.coroutines.runBlocking
import network.ErrorLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import parsing.JsonProvider
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener

@RunWith(RobolectricTestRunner::class)
class CrackleRtbMrecVideoTest : RtbAdTestSupport() {

    @Before
    fun start() = startServer()

    @After
    fun stop() = server.stop()

    private val mrecListener = object : CrackleRtbMrecListener {
        override fun onAdLoadSucceeded() { events += "loaded" }
        override fun onAdLoadFailed() { events += "loadFailed" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdFailedToDisplay(errMsg: String) { events += "failedToDisplay $errMsg" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdFirstQuartileGenerated() {}
        override fun onAdSecondQuartileGenerated() {}
        override fun onAdThirdQuartileGenerated() {}
        override fun onAdFourthQuartileGenerated() {}
        override fun onAdViewabilityGenerated() { events += "viewable" }
    }

    private fun vast(): String = runBlocking {
        val json = ErrorLogger.fetchBidResponse(context, "unit-m", 1.0, 2, null).data!!
        JsonProvider.json.decodeFromString(BidResponse.serializer(), json).adm
    }

    /** A video on screen, loaded from [adm], shown and drawn (its page loads when it is first drawn on screen). */
    private fun shownVideo(adm: String): CrackleRtbMrecVideo {
        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val video = CrackleRtbMrecVideo(host)
        host.setContentView(video)
        video.setListener(mrecListener)
        video.load(adm, true)
        await("loaded")
        video.show()
        shadowOf(Looper.getMainLooper()).idle()
        video.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return video
    }

    private fun page(video: CrackleRtbMrecVideo) = shadowOf(video.webView).lastLoadDataWithBaseURL?.data.orEmpty()

    private fun finishPage(video: CrackleRtbMrecVideo) {
        shadowOf(video.webView).webViewClient.onPageFinished(video.webView, "file:///android_asset/")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun playsTheVastVideoWithOmidThenShowsTheEndCard() {
        val video = shownVideo(vast())
        assertTrue(page(video).contains("${server.baseUrl()}/media/ad.mp4") && page(video).contains("style_mrec.css"))

        finishPage(video)
        video.trackImpression()
        video.trackStart(15.0)
        video.trackFirstQuartile()
        video.trackMidPoint()
        video.trackThirdQuartile()
        video.trackCompleteVideo()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(page(video).contains("${server.baseUrl()}/media/endcard.png"))
        finishPage(video)
        assertEquals(listOf("loaded", "impression", "displayed", "viewable"), events)
        assertEquals(
            listOf("sessionStart", "loaded:nonSkippable", "impressionOccurred", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"),
            video.adSession!!.events()
        )
        val session = video.adSession!!
        video.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(session.events().last() == "sessionFinish")
        for (event in listOf("vast-impression", "vast-start", "vast-complete", "vast-endcard-view", "vast-closeLinear")) {
            assertEquals(event, 1, server.await("/pixel/$event", 1, 3000).size)
        }
    }

    @Test
    fun pausedWhileHiddenAndResumedWhenShownAgain() {
        val video = shownVideo(vast())
        finishPage(video)
        video.trackStart(15.0)
        video.visibility = View.INVISIBLE
        video.visibility = View.VISIBLE
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "pause", "resume"), video.adSession!!.events().drop(2))
        server.await("/pixel/vast-resume", 1, 3000)
        assertTrue(server.received().any { it.startsWith("/pixel/vast-pause") })
    }

    @Test
    fun aVerificationScriptWithoutAUsableUrlLeavesTheVideoPlayingWithoutASession() {
        val adm = vast().replace(
            "<Creatives>",
            "<AdVerifications><Verification vendor=\"v\"><JavaScriptResource>no url</JavaScriptResource></Verification></AdVerifications><Creatives>"
        )
        val video = shownVideo(adm)
        assertTrue(page(video).contains("${server.baseUrl()}/media/ad.mp4"))
    }

    @Test
    fun aVideoDestroyedBeforeItsPageLoadedSendsItsQueuedEventsAndLetsTheAdGo() {
        val video = CrackleRtbMrecVideo(Robolectric.buildActivity(Activity::class.java).setup().get())
        video.setListener(mrecListener)
        video.load(vast(), true)
        await("loaded")
        video.destroy()
        server.await("/pixel/vast-closeLinear", 1, 3000)
        val end = System.currentTimeMillis() + 3000
        while (video.adResponse != null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertNull(video.adResponse)
    }

    @Test
    fun thePlayableMediaFileOfTheBestTypeIsChosen() {
        val adm = vast().replace(
            "<MediaFile id=\"mp4\"",
            "<MediaFile id=\"flv\" delivery=\"progressive\" type=\"video/x-flv\" width=\"640\" height=\"360\" bitrate=\"800\"><![CDATA[http://127.0.0.1/a.flv]]></MediaFile>" +
                "<MediaFile id=\"hls\" delivery=\"streaming\" type=\"application/x-mpegURL\" width=\"640\" height=\"360\" bitrate=\"800\"><![CDATA[http://127.0.0.1/a.m3u8]]></MediaFile>" +
                "<MediaFile id=\"mp4\""
        )
        val video = shownVideo(adm)
        assertTrue(page(video).contains("${server.baseUrl()}/media/ad.mp4"))
    }
}
