package tech.jalvalor.core_sdk.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tech.jalvalor.core_sdk.AdSize
import tech.jalvalor.core_sdk.CrackleTestSupport
import tech.jalvalor.core_sdk.core.AdFormat

/** The banner view's rules, through the SDK's entry points against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class CrackleBannerNativeTest {

    @Test
    fun bannerSizesMapToFormatsInOrder() {
        val server = CrackleTestSupport.startSdk()
        val view = CrackleAdView(Robolectric.buildActivity(Activity::class.java).get())
        view.setAdSizes(AdSize.CUSTOM(300, 250), AdSize.LEADERBOARD, AdSize.InlineAdaptive(360), AdSize.CUSTOM(320, 90))
        // Standard sizes first (in the order given), then leaderboard, adaptive and custom ones;
        // custom sizes of a standard shape become the standard formats.
        assertEquals(listOf(AdFormat.RB, AdFormat.LB(), AdFormat.LeB, AdFormat.AB(360, "inline")), view.adFormats)
        server.stop()
    }
}
