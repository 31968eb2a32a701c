package app.vast

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rtbserver.RtbBidServer
import tech.jalvalor.cracklertbsdk.vast.TrackingEvent

@RunWith(RobolectricTestRunner::class)
class TrackerUrlHelperTest {
    private lateinit var server: RtbBidServer
    private val pixel get() = server.baseUrl() + "/pixel/"

    @Before
    fun startServer() {
        server = RtbBidServer.start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun firesImpressionErrorClickAndQuartilePixelsWithMacros() {
        val before = System.currentTimeMillis()
        TrackerUrlHelper.fireImpressions(listOf(TrackingEvent("i", pixel + "imp?t=\$TS"), TrackingEvent("e", "")))
        TrackerUrlHelper.fireErrorUrls(listOf(pixel + "err?code=[ERRORCODE]"), 401)
        TrackerUrlHelper.fireUrls(listOf(pixel + "click"))
        TrackerUrlHelper.fireTrackingUrls(listOf(pixel + "firstQuartile?t=\$TS"))

        val hits = server.await("/pixel/", 4, 5000)
        assertEquals(4, hits.size)
        val imp = hits.single { it.startsWith("/pixel/imp") }.substringAfter("t=").toLong()
        assertTrue(imp in before..System.currentTimeMillis())
        assertTrue("/pixel/err?code=401" in hits && "/pixel/click" in hits)
        assertTrue(hits.single { it.startsWith("/pixel/firstQuartile") }.substringAfter("t=").toLong() >= before)
    }
}
