package app.vast

import android.os.Parcel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rtbserver.RtbBidServer
import tech.jalvalor.cracklertbsdk.vast.VastData

@RunWith(RobolectricTestRunner::class)
class VastParserTest {
    private lateinit var server: RtbBidServer

    @Before
    fun startServer() {
        server = RtbBidServer.start()
    }

    @After
    fun stopServer() = server.stop()

    private fun wrapper(depth: Int) =
        """<VAST version="4.0"><Ad id="w"><Wrapper><VASTAdTagURI>${server.baseUrl()}/vast?depth=$depth&amp;id=t</VASTAdTagURI>
        <Impression>${server.baseUrl()}/pixel/first-impression</Impression></Wrapper></Ad></VAST>"""

    @Test
    fun followsWrappersToTheInlineAdAndKeepsEveryWrappersPixels() = runBlocking {
        val ad = VastParser(wrapper(1), 30).fetchWrapper()!!

        assertEquals(listOf("/vast?depth=1&id=t", "/vast?depth=0&id=t"), server.received())
        val media = ad.linearCreative!!.mediaFiles!!.single()
        assertEquals("video/mp4" to server.baseUrl() + "/media/ad.mp4", media.type to media.uri)
        assertEquals(5, ad.linearCreative!!.skipOffset)
        assertEquals(listOf("first-impression", "wrapper-impression", "vast-impression"),
            ad.impressions.map { it.url.substringAfter("/pixel/").substringBefore('?') })
        assertEquals(2, ad.linearCreative!!.trackingEvents!!["start"]!!.size)
        assertEquals(server.baseUrl() + "/landing?id=t", ad.clickThroughUrl)
        assertEquals("image/png", ad.companions.single().creativeType)
        assertEquals("AdChoices", ad.icons.single().program)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(ad, 0)
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<VastData>(VastData::class.java.classLoader)!!
        assertEquals(media.uri, copy.linearCreative!!.mediaFiles!!.single().uri)
        assertEquals(ad.linearCreative!!.trackingEvents, copy.linearCreative!!.trackingEvents)
        assertEquals(ad.companions.single().trackingEvents, copy.companions.single().trackingEvents)
        assertEquals(ad.icons.single().iconClickTrackings, copy.icons.single().iconClickTrackings)
        assertEquals(ad.impressions.map { it.url }, copy.impressions.map { it.url })
    }

    @Test
    fun stopsAfterFiveDocumentsWithoutMedia() = runBlocking {
        val ad = VastParser(wrapper(7), 30).fetchWrapper()!!

        assertEquals(5, server.received().count { it.startsWith("/vast") })
        assertTrue(ad.linearCreative!!.mediaFiles!!.isEmpty())
    }

    @Test
    fun inlineWithoutMediaFileGivesAnEmptyMediaList() = runBlocking {
        val xml = """<VAST version="3.0"><Ad id="n"><InLine><Error>e</Error><Creatives><Creative>
            <Linear skipoffset="25%"><Duration>00:00:20</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        val ad = VastParser(xml, 30).fetchWrapper()!!

        assertTrue(ad.linearCreative!!.mediaFiles!!.isEmpty())
        assertEquals(listOf("e"), ad.errorUrls)
        assertEquals(5, ad.linearCreative!!.skipOffset)
    }
}
