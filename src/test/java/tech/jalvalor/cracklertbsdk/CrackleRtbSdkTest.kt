package tech.jalvalor.cracklertbsdk

import android.os.Looper
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.iab.omid.library.crackletech.Omid
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtb.RtbAdStatistics
import tg.ReadyCallback
import tg.RtbInit

@RunWith(RobolectricTestRunner::class)
class CrackleRtbSdkTest {

    @Test
    fun initReadsConsentActivatesOmidAndRunsTheRunnable() {
        val context = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_TCString", "CPtcf").putInt("IABTCF_gdprApplies", 1)
            .putString("IABUSPrivacy_String", "1YNN").commit()
        CrackleRtbSdk.initialized.set(false)
        CrackleRtbSdk.setPubId("pub-7")
        val ran = CountDownLatch(1)

        CrackleRtbSdk.init(context) { ran.countDown() }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ran.await(5, TimeUnit.SECONDS))
        assertTrue(CrackleRtbSdk.ready.get() && CrackleRtbSdk.isInitialized.get())
        assertEquals("CPtcf", ReadyCallback.user.consent)
        assertEquals(1, ReadyCallback.regulation.gdpr)
        assertEquals("1YNN", ReadyCallback.regulation.usPrivacy)
        assertEquals(context.packageName, ReadyCallback.app?.packageName)
        assertEquals("pub-7", RtbAdStatistics.pubId.get())
        assertTrue(Omid.isActive() && CrackleRtbSdk.omidActive.get())
    }

    @Test
    fun anInitCalledWhileTheFirstIsRunningRunsItsRunnableOnceTheSdkIsReady() {
        val context = RuntimeEnvironment.getApplication()
        CrackleRtbSdk.initialized.set(true)
        CrackleRtbSdk.ready.set(false)
        val ran = CountDownLatch(1)

        CrackleRtbSdk.init(context) { ran.countDown() }
        assertEquals(1L, ran.count)

        RtbInit.init(context) {}
        assertEquals(0L, ran.count)
    }
}
