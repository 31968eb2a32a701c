package tech.jalvalor.core_sdk

import android.app.Activity
import android.widget.FrameLayout
import app.ads.AdCache
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder

/**
 * The README's Crackle start: the app's part. The stand-in config server plays the Crackle
 * servers, `CrackleSdk.initialize` fetches the config and starts the Google Ad Manager adapter
 * (ZZS3, over the Google Mobile Ads stand-in), then a banner view loads and shows an ad and a
 * native ad is loaded and rendered; each step printed.
 * Run: `mvn -B test -Dtest=CrackleStartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class CrackleStartExample {

    @Test
    fun run() {
        val server = CrackleTestSupport.startSdk()
        println("[crackle] stand-in config server at ${server.baseUrl()}")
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

        banner.destroy()
        loader.destroy()
        server.stop()
    }
}
