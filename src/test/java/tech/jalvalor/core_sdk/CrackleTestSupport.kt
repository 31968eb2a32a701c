package tech.jalvalor.core_sdk

import android.os.Looper
import crackleserver.CrackleConfigServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/** Starts the SDK the way an app does, against the stand-in config server, and waits for it. */
object CrackleTestSupport {
    private const val KEY = "0123456789abcdef"

    fun startSdk(): CrackleConfigServer {
        val server = CrackleConfigServer.start(KEY)
        System.setProperty("crackle.server", server.baseUrl())
        System.setProperty("crackle.aes.key", KEY)
        var ready = false
        CrackleSdk.initialize(RuntimeEnvironment.getApplication()) { ready = true }
        waitFor { ready }
        return server
    }

    /** Runs the main looper until the condition holds (the SDK works on background threads too). */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    fun listener(events: MutableList<String>) = object : CrackleAdViewAdListener {
        override fun onAdLoaded(price: Double) { events.add("loaded $price") }
        override fun onAdFailedToLoad(adsError: AdsError) { events.add("failed ${adsError.message}") }
        override fun onAdClicked() { events.add("clicked") }
    }
}
