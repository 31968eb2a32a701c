package tech.jalvalor.core_sdk.core

import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK's work on the main thread or on its background scheduler, now, later or polled.
 */
@Keep
object MainThreadRunner {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Background scheduler of the SDK: delayed, repeating and expiry tasks run here. */
    val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(2)

    /** Posts the task to the main thread; it runs after the caller returns, even on that thread. */
    fun runOnMainThread(task: Runnable) {
        mainHandler.post(task)
    }

    /** Posts the task to the main thread to run after delayMillis. */
    fun runOnMainThreadWithDelayed(task: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(task, delayMillis)
    }

    /** Runs the task on the scheduler, at once. */
    fun runBackgroundTask(task: Runnable) {
        scheduler.execute(task)
    }

    /** Runs the task on the scheduler after delayMillis. */
    fun runBackgroundTaskWithDelay(task: Runnable, delayMillis: Long) {
        scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * Polls condition on the scheduler, first after initialDelay and then every pollInterval, at
     * most numPolls times. Each poll that finds it false calls thresholdAction with the poll's
     * number (1, 2, ...). The polling stops at the first poll that finds it true, or after the
     * last poll; action then runs once with the number of polls made.
     */
    fun runRepeatingTaskUntil(
        initialDelay: Long,
        pollInterval: Long,
        unit: TimeUnit,
        numPolls: Int,
        condition: () -> Boolean,
        thresholdAction: ((Int) -> Unit)?,
        action: ((Int) -> Unit)?
    ) {
        fun poll(number: Int, delay: Long) {
            scheduler.schedule({
                val met = condition()
                if (!met) thresholdAction?.invoke(number)
                if (met || number >= numPolls) {
                    action?.invoke(number)
                } else {
                    poll(number + 1, pollInterval)
                }
            }, delay, unit)
        }
        poll(1, initialDelay)
    }
}
