package tech.jalvalor.core_sdk

import android.app.Activity
import android.widget.FrameLayout
import app.ads.AdCache
import network.ErrorLogger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rtbserver.RtbBidServer
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * The README's Crackle start: the app's part. The stand-in config server plays the Crackle
 * servers (its "bidders" data set enables the Mintegral and RTB adapters too), the stand-in bid
 * server the RTB SDK's bid source; `CrackleSdk.initialize` fetches the config and starts the
 * adapters, among them Google Ad Manager's (ZZS3, over the Google Mobile Ads stand-in) and the
 * RTB adapter (ZZS10); then a banner view loads and shows an ad, a second banner view on a unit
 * that ZZS10 serves shows the bid server's banner, a native ad is loaded and rendered, and an
 * interstitial and a rewarded ad load and show; each step printed.
 * Run: `mvn -B test -Dtest=CrackleStartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleStartExample {

    @Test
    fun run() {
        val bids = RtbBidServer.start()
        System.setProperty(ErrorLogger.BID_URL_PROPERTY, bids.baseUrl())
        val server = CrackleTestSupport.startSdk("bidders")
        println("[crackle] stand-in config server at ${server.baseUrl()}, bid server at ${bids.baseUrl()}")
        println("[crackle] initialized: ready SSPs ${AdCache.sspByName.keys}, ad units ${AdCache.config.adUnits.map { it.format }.distinct()}")
        println("[crackle] the server received: ${server.received().map { it.substringBefore('?') }}")

        val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        val events = ArrayList<String>()
        val banner = CrackleAdView(activity)
        root.addView(banner)
        banner.setAdSizes(AdSize.BANNER)
        banner.setListener(CrackleTestSupport.listener(events))
        banner.loadAd()
        CrackleTestSupport.waitFor { events.isNotEmpty() }
        val shown = banner.getChildAt(0)
        println("[crackle] banner: $events, showing ${shown?.javaClass?.simpleName}")
        assertTrue(events.first().startsWith("loaded"))

        // The unit CR_AND_BAN_50_320_10 has the RTB adapter alone in its waterfall.
        CrackleTestSupport.waitFor { AdCache.sspByName.containsKey("10") }
        events.clear()
        val rtbBanner = CrackleAdView(activity)
        root.addView(rtbBanner)
        rtbBanner.setAdUnit("CR_AND_BAN_50_320_10")
        rtbBanner.setAdSizes(AdSize.BANNER)
        rtbBanner.setListener(CrackleTestSupport.listener(events))
        rtbBanner.loadAd()
        CrackleTestSupport.waitFor { events.isNotEmpty() }
        println("[crackle] RTB banner: $events, showing ${rtbBanner.getChildAt(0)?.javaClass?.simpleName}")
        assertTrue(events.first().startsWith("loaded"))

        var nativeAd: CrackleNativeAd? = null
        val loader = CrackleAdLoader.Builder(activity, "")
            .forNativeAd { nativeAd = it }
            .withCrackleListener(CrackleTestSupport.listener(events))
            .build()
        loader.loadAd()
        CrackleTestSupport.waitFor { nativeAd != null }
        val binder = CrackleNativeAdViewBinder.Builder(R.layout.native_large_layout_template)
            .setHeadlineTextViewId(R.id.headline_txt).setBodyTextViewId(R.id.body_txt)
            .setCallToActionButtonId(R.id.cta).build()
        val rendered = CrackleNativeAdView(activity, nativeAd!!, binder)
        root.addView(rendered)
        println("[crackle] native ad from SSP ${nativeAd!!.name}: \"${nativeAd!!.headline}\", rendered with ${rendered.childCount} view(s)")
        println("[crackle] listener heard: $events")

        val interstitial = CrackleInterstitialAd(activity, "CR_AND_INT_0001_1")
        interstitial.setListener(fullScreenListener("interstitial", events))
        interstitial.loadAd()
        CrackleTestSupport.waitFor { "interstitial loaded" in events }
        interstitial.showAd(activity)
        CrackleTestSupport.waitFor { "interstitial dismissed" in events }
        val rewarded = CrackleRewardedAd(activity, "CR_AND_RWD_0001_1")
        rewarded.setListener(fullScreenListener("rewarded", events))
        rewarded.setRewardedListener(object : CrackleUserRewardListener {
            override fun onUserRewarded(crackleReward: CrackleReward) { events.add("rewarded: reward ${crackleReward.amount}") }
        })
        rewarded.loadAd()
        CrackleTestSupport.waitFor { "rewarded loaded" in events }
        rewarded.showAd(activity)
        CrackleTestSupport.waitFor { "rewarded dismissed" in events }
        println("[crackle] interstitial and rewarded ad loaded and shown: ${events.filter { it.startsWith("interstitial") || it.startsWith("rewarded") }}")

        banner.destroy()
        rtbBanner.destroy()
        loader.destroy()
        server.stop()
        bids.stop()
    }

    private fun fullScreenListener(name: String, events: MutableList<String>) = object : CrackleAdListener {
        override fun onAdLoaded(price: Double) { events.add("$name loaded") }
        override fun onAdFailedToLoad(error: AdsError) { events.add("$name failed ${error.message}") }
        override fun onAdFailedToShow(error: AdsError) { events.add("$name failed to show") }
        override fun onAdClicked() { events.add("$name clicked") }
        override fun onAdDismissed() { events.add("$name dismissed") }
        override fun onAdDisplayed() { events.add("$name displayed") }
    }
}
