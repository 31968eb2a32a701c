/*
 * Process-wide entry point that runs the setup for the first init call only and queues the
 * runnables of every later call. The first call records the package name and app version, copies
 * the IAB consent and privacy strings from the default shared preferences, and starts the
 * bootstrap. It then launches the RTB init on an IO coroutine and the OMID activation on the main
 * thread, both in the process lifecycle scope. Later calls add their runnable to the waiting
 * queue, which is drained at once if ready is already true.
 */
package tech.jalvalor.cracklertbsdk

import android.content.Context
import android.preference.PreferenceManager
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads2.OmidActivation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sg.SdkBootstrap
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.App
import tg.ReadyCallback
import tg.RtbInit
import rtb.RtbAdStatistics
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object CrackleRtbSdk {
    @JvmField
    val ready = AtomicBoolean(false)
    /**
     * Set by the first init call through compareAndSet, so only one caller ever runs the setup.
     */
    @JvmField
    val initialized = AtomicBoolean(false)
    /**
     * Starts at 0 and holds whatever setCoppa was given.
     */
    @JvmField
    val coppa = AtomicInteger(0)
    @JvmField
    val omidActive = AtomicBoolean(false)
    /**
     * Returns the same AtomicBoolean, not a snapshot of its value.
     */
    val isInitialized get() = initialized
    /** The runnables of init calls made before the first init is ready; they run once it is. */
    internal val waiting = ConcurrentLinkedQueue<Runnable>()

    @Keep
    fun init(context: Context, function: Runnable) {
        // compareAndSet turns false into true for exactly one caller; every other caller queues
        // its runnable and returns.
        if (!initialized.compareAndSet(false, true)) {
            waiting.add(function)
            // If readiness came before this call, the queue is drained now so the new runnable is
            // not left waiting.
            if (ready.get()) runWaiting()
            return
        }
        RtbAdStatistics.packageName.set(context.packageName)
        val user = ReadyCallback.user
        val app = App(
            context.packageName,
            try {
                // The version name falls back to an empty string when the package lookup throws.
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (ignored: Throwable) {
                ""
            }
        )
        ReadyCallback.app = app

        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Missing keys give empty strings, or 0 for gdprApplies; a throw skips the rest of the
            // block, so only the values copied before it are set.
            val consent = prefs.getString("IABTCF_TCString", "") ?: ""
            val gdpr = prefs.getInt("IABTCF_gdprApplies", 0)
            val gpp = prefs.getString("IABGPP_HDR_GppString", "") ?: ""
            val usPrivacy = prefs.getString("IABUSPrivacy_String", "") ?: ""
            user.consent = consent
            val regulation = ReadyCallback.regulation
            regulation.gdpr = gdpr
            regulation.gpp = gpp
            regulation.usPrivacy = usPrivacy
        } catch (ignored: Throwable) {
        }

        try {
            // Bootstrap failures are swallowed so the RTB init below still runs.
            SdkBootstrap.start(context)
            SdkBootstrap.prepare(context)
        } catch (ignored: Throwable) {
        }
        val owner = ProcessLifecycleOwner.get().lifecycleScope
        owner.launch(Dispatchers.IO) {
            // The first caller's runnable goes to RtbInit rather than into the waiting queue.
            RtbInit.init(context, function)
        }
        owner.launch(Dispatchers.Main) {
            OmidActivation(context)()
        }
    }

    /**
     * Polls until the queue is empty, running each runnable on the calling thread, so runnables
     * added during the drain also run.
     */
    internal fun runWaiting() = generateSequence { waiting.poll() }.forEach { it.run() }

    @Keep
    fun setCoppa(value: Int) {
        coppa.set(value)
    }

    @Keep
    fun setPubId(id: String) {
        RtbAdStatistics.pubId.set(id)
    }
}
