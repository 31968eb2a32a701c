package tech.jalvalor.cracklertbsdk.ads

import android.os.Looper
import android.widget.ImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

@RunWith(RobolectricTestRunner::class)
class CrackleRtbRewardedAdTest : RtbAdTestSupport() {

    @Before
    fun start() = startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun rewardedVideoFromAWrappedBidRewardsOnce() {
        val ad = CrackleRtbRewardedAd("unit-r")
        ad.setListener(this)
        ad.load(context, 4.0)
        await("loaded 4.0")
        val video = shown(ShowFullScreenVideo::class.java) { ad.show(it) }

        shadowOf(video.webView).webViewClient.onPageFinished(video.webView, "file:///android_asset/")
        video.trackImpression()
        video.trackStart(15.0)
        video.trackCompleteVideo()
        video.handleClickSkip()
        shadowOf(Looper.getMainLooper()).idle()
        video.findViewById<ImageView>(R.id.btnClose)!!.performClick()
        await("dismissed")

        assertEquals(listOf("loaded 4.0", "impression", "displayed", "rewarded 1 crackle-reward", "dismissed"), events)
        val pixels = server.await("/pixel/", 10, 5000).map { it.substringAfter("/pixel/").substringBefore('?') }
        assertEquals(1, pixels.count { it == "reward" })
        assertEquals(setOf("wrapper-impression", "vast-impression", "impression", "wrapper-start",
            "vast-start", "vast-complete", "q4", "reward", "vast-closeLinear"), pixels.toSet())
    }
}
