package network

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parsing.JsonProvider
import rtbserver.RtbBidServer
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

@RunWith(RobolectricTestRunner::class)
class ErrorLoggerTest {
    private lateinit var server: RtbBidServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = RtbBidServer.start()
        System.setProperty(ErrorLogger.BID_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun fetchReturnsTheBidAtTheFloorWithTrackersOfTheBidSource() = runBlocking {
        val json = ErrorLogger.fetchBidResponse(context, "unit-1", 2.5, 2, null).data!!
        val bid = JsonProvider.json.decodeFromString(BidResponse.serializer(), json)

        assertEquals(2.5, bid.price, 0.0)
        assertTrue(bid.adm.startsWith("<VAST "))
        assertTrue(bid.impressionTracker!!.startsWith(server.baseUrl() + "/pixel/impression"))

        val banner = ErrorLogger.fetch(context, "unit-2", 1.0, 1, listOf(AdSize.CUSTOM(300, 100))).data!!
        val bannerBid = JsonProvider.json.decodeFromString(BidResponse.serializer(), banner)
        assertTrue(bannerBid.adm.contains("Stand-in banner"))
        assertEquals(300 to 100, bannerBid.creativeWidth to bannerBid.creativeHeight)
    }

    @Test
    fun noFillAboveTheCeilingForUnknownFormatsAndWithoutBidUrl() = runBlocking {
        assertNull(ErrorLogger.fetchBid(context, "unit-1", 25.0, 2, null).data)
        assertNull(ErrorLogger.fetchBid(context, "unit-1", 1.0, 4, null).data)
        System.clearProperty(ErrorLogger.BID_URL_PROPERTY)
        assertNull(ErrorLogger.fetchBid(context, "unit-1", 1.0, 2, null).data)
    }

    @Test
    fun errorLogIsSentOnlyWhileTheLastBidEnabledIt() {
        ErrorLogger.logEnabled.set(false)
        ErrorLogger.log("bid1", "while off", "stand-in")
        ErrorLogger.logEnabled.set(true)
        ErrorLogger.logError("bid1", "while on", "stand-in")

        val logs = server.await("log ", 1, 5000)
        assertEquals(1, logs.size)
        assertTrue(logs.single().contains("while on"))
    }
}
