package tech.jalvalor.cracklertbsdk

import android.os.Looper
import app.vast.TrackerUrlHelper
import app.vast.VastParser
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import network.ErrorLogger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import parsing.JsonProvider
import rtbserver.RtbBidServer
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

/**
 * The README's RTB start: the stand-in bid server, `CrackleRtbSdk.init`, a rewarded bid, its
 * VAST (a wrapper) parsed through the server, the impression pixels fired; each step printed.
 * Run: `mvn -B test -Dtest=RtbStartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class RtbStartExample {

    @Test
    fun run() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val server = RtbBidServer.start()
        System.setProperty(ErrorLogger.BID_URL_PROPERTY, server.baseUrl())
        println("[rtb] stand-in bid server at ${server.baseUrl()}")

        val ready = CountDownLatch(1)
        CrackleRtbSdk.setPubId("example-pub")
        CrackleRtbSdk.init(context) { ready.countDown() }
        shadowOf(Looper.getMainLooper()).idle()
        println("[rtb] init: ready=${ready.await(5, TimeUnit.SECONDS)} omidActive=${CrackleRtbSdk.omidActive.get()}")

        val json = ErrorLogger.fetchBidResponse(context, "example-rewarded", 1.5, 3, null).data
        println("[rtb] bid request (rewarded, floor 1.5): ${if (json == null) "no fill" else "bid"}")
        val bid = JsonProvider.json.decodeFromString(BidResponse.serializer(), json ?: return@runBlocking)
        println("[rtb] bid: price=${bid.price} ${bid.cur} partner=${bid.demandPartner} expiry=${bid.expiryTime}s adm=${bid.adm.take(40).replace('\n', ' ')}...")

        val vast = VastParser(bid.adm, 30).fetchWrapper()
        val media = vast?.linearCreative?.mediaFiles?.firstOrNull()
        println("[rtb] VAST: ad=${vast?.id} system=${vast?.adSystem} duration=${vast?.linearCreative?.duration} skip=${vast?.linearCreative?.skipOffset}s media=${media?.type} ${media?.uri}")
        println("[rtb] VAST: ${vast?.impressions?.size} impression pixels, ${vast?.errors?.size} error pixels, end cards=${vast?.companions?.size}")

        TrackerUrlHelper.fireImpressions(vast?.impressions.orEmpty())
        ErrorLogger.track(bid.impressionTracker)
        server.await("/pixel/", 3, 5000)
        server.received().forEach { println("[rtb] stand-in server received: $it") }
        server.stop()
    }
}
