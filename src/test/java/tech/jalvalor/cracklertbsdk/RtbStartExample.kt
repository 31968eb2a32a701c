package tech.jalvalor.cracklertbsdk

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import app.vast.TrackerUrlHelper
import app.vast.VastParser
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import network.ErrorLogger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import parsing.JsonProvider
import rtbserver.RtbBidServer
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.ads.RtbAdTestSupport
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * The README's RTB start: the stand-in bid server, `CrackleRtbSdk.init`, a rewarded bid and its
 * VAST (a wrapper, parsed through the server), then a VAST interstitial and a rewarded ad loaded
 * and shown, then an HTML banner and a 300x250 banner whose VAST bid plays as an MREC video (the
 * example plays the pages' part: it reports rendering, clicks and playback as their scripts would);
 * each step printed, then the pixels the server received.
 * Run: `mvn -B test -Dtest=RtbStartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class RtbStartExample : RtbAdTestSupport() {

    @Test
    fun run() = runBlocking {
        server = RtbBidServer.start()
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
        server.await("/pixel/", 2, 5000)

        val interstitial = CrackleRtbInterstitialAd("example-interstitial")
        interstitial.setListener(this@RtbStartExample)
        interstitial.load(context, 2.0)
        await("loaded")
        play(shown(ShowFullScreenVideo::class.java) { interstitial.show(it) })
        println("[rtb] interstitial: $events")

        events.clear()
        val rewarded = CrackleRtbRewardedAd("example-rewarded")
        rewarded.setListener(this@RtbStartExample)
        rewarded.load(context, 2.5)
        await("loaded")
        play(shown(ShowFullScreenVideo::class.java) { rewarded.show(it) })
        println("[rtb] rewarded: $events")

        val host = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        events.clear()
        val banner = banner(host, AdSize.BANNER)
        val web = banner.bannerWebView!!
        println("[rtb] banner ${banner.layoutParams.width}x${banner.layoutParams.height} px shows ${shadowOf(web).lastLoadDataWithBaseURL?.data?.substringAfter("<body>")?.take(50)}...")
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${server.baseUrl()}/landing")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("[rtb] banner: $events")
        banner.destroy()

        events.clear()
        val mrec = banner(host, AdSize.RECTANGLE)
        val video = mrec.mrecVideo!!
        println("[rtb] 300x250 banner got VAST: MREC video page ${if (shadowOf(video.webView).lastLoadDataWithBaseURL?.data?.contains("ad.mp4") == true) "plays ad.mp4" else "not loaded"}")
        shadowOf(video.webView).webViewClient.onPageFinished(video.webView, "file:///android_asset/")
        video.trackImpression()
        video.trackStart(15.0)
        video.trackFirstQuartile()
        video.trackMidPoint()
        video.trackThirdQuartile()
        video.trackCompleteVideo()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("[rtb] MREC: $events, end card shown: ${shadowOf(video.webView).lastLoadDataWithBaseURL?.data?.contains("endcard.png")}")
        println("[rtb] MREC OMID session: ${video.adSession?.events()}")
        mrec.destroy()

        Thread.sleep(1000)
        server.received().forEach { println("[rtb] stand-in server received: $it") }
        server.stop()
    }

    /** A banner view of [size] on [host]'s screen, loaded and shown from the stand-in bid source. */
    private fun banner(host: Activity, size: AdSize): CrackleRtbBannerView {
        val view = CrackleRtbBannerView(host)
        host.setContentView(view)
        view.setAdUnit("example-banner")
        view.setAdSizes(listOf(size))
        view.setFloorPrice(1.0)
        view.setListener(this)
        view.loadAndShowAd()
        await("bannerLoaded")
        view.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        println("[rtb] banner view (${size.width}x${size.height}) loaded: ${events.last()}")
        return view
    }

    /** The player page's part: loaded, impression, start, quartiles, end, then the end card closed. */
    private fun play(video: ShowFullScreenVideo) {
        println("[rtb] video activity shows ${video.vastData?.linearCreative?.mediaFiles?.firstOrNull()?.uri}")
        shadowOf(video.webView).webViewClient.onPageFinished(video.webView, "file:///android_asset/")
        video.trackImpression()
        video.trackStart(15.0)
        video.trackFirstQuartile()
        video.trackMidPoint()
        video.trackThirdQuartile()
        video.trackCompleteVideo()
        video.handleClickSkip()
        shadowOf(Looper.getMainLooper()).idle()
        video.findViewById<ImageView>(R.id.btnClose)!!.performClick()
        await("dismissed")
    }
}
