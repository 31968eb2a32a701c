package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.util.Collections
import network.ErrorLogger
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rtb.RtbAdStatistics
import rtbserver.RtbBidServer
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

/** The stand-in bid server, an inited SDK, and a listener that writes down what the ads (full-screen and banner) report. */
open class RtbAdTestSupport : CrackleRtbInterstitialAdListener, CrackleRtbRewardedAdListener, CrackleRtbBannerViewListener {
    lateinit var server: RtbBidServer
    val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** The bid JSON the last banner load handed its listener. */
    var bidJson = ""
    val context get() = RuntimeEnvironment.getApplication()

    fun startServer() {
        server = RtbBidServer.start()
        System.setProperty(ErrorLogger.BID_URL_PROPERTY, server.baseUrl())
        RtbAdStatistics.queue.clear()
        CrackleRtbSdk.init(context) {}
    }

    /** Runs the main looper until the ads reported [event] (a prefix), at most [millis]. */
    fun await(event: String, millis: Long = 8000) {
        val end = System.currentTimeMillis() + millis
        while (events.none { it.startsWith(event) } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$event in $events", events.any { it.startsWith(event) })
    }

    /** Shows through [show] from a host activity and returns the activity it started. */
    fun <T : Activity> shown(type: Class<T>, show: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        show(host)
        shadowOf(Looper.getMainLooper()).idle()
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertTrue(intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    override fun onAdLoadFailed(error: AdError) { events += "loadFailed ${error.code}" }
    override fun onAdLoadSucceeded(ad: AdDataFullScreen) { events += "loaded ${ad.cpm}" }
    override fun onAdClicked() { events += "clicked" }
    override fun onAdDismissed() { events += "dismissed" }
    override fun onAdDisplayed() { events += "displayed" }
    override fun onAdFailedToDisplay(errMsg: String) { events += "failedToDisplay $errMsg" }
    override fun onAdImpression() { events += "impression" }
    override fun onUserRewarded(rwd: CrackleReward) { events += "rewarded ${rwd.amount} ${rwd.type}" }
    override fun onAdLoadSucceeded(adData: AdData, ad: String) {
        bidJson = ad
        events += "bannerLoaded ${adData.width}x${adData.height}"
    }
    override fun onAdFailedToDisplay() { events += "failedToDisplay" }
}
