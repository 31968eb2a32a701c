/*
 * Drives a full-screen ad's countdown. Each tick stores the remaining time on the activity and
 * shows the whole seconds left in its timer view. When time runs out, it sets the remaining time
 * to zero and turns that view into a bold close control. Clicking the control posts the dismissed
 * and rewarded callbacks to the main thread and finishes the activity. If the timer view is not
 * assigned yet, each step reports an error and leaves the view alone.
 */
package ads.loader

import android.graphics.Typeface
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import app.ads.ErrorLogger as ErrorReporter
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.R
import tech.jalvalor.core_sdk.ads.CrackleFullScreenActivity
import tech.jalvalor.core_sdk.core.MainThreadRunner

/**
 * Ticks every 1000 ms, and millisInFuture is the whole countdown length handed to CountDownTimer.
 */
internal class ActivityCountdownTimer(
    private val activity: CrackleFullScreenActivity,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        activity.remainingTimeMillis = millisUntilFinished
        // timerView is lateinit and may not be set yet
        val view = try {
            activity.timerView
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (view != null) {
            // Adding 1 rounds up, so the label is at least 1 while ticking. For example, 4300 ms
            // gives 4 + 1 = 5 and 800 ms gives 0 + 1 = 1.
            val seconds = (millisUntilFinished / 1000 + 1).toInt()
            view.text = activity.getString(R.string.countdown_seconds, seconds)
        } else {
            ErrorReporter.report("onTick NOT INITIALIZED", "onTick_EXCEPTION")
        }
    }

    override fun onFinish() {
        activity.remainingTimeMillis = 0L

        // Transform the TextView into a close button
        val view = try {
            activity.timerView
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (view != null) {
            val activity = this.activity
            view.apply {
                text = "✕"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                typeface = Typeface.DEFAULT_BOLD
                setOnClickListener { onCloseClicked(activity, it) }
            }
        } else {
            ErrorReporter.report("onFinish NOT INITIALIZED", "onFinish_EXCEPTION")
        }
    }

    private companion object {

        private fun onCloseClicked(activity: CrackleFullScreenActivity, view: View) {
            // The listeners run on the main thread in a fixed order, dismissed first and then
            // rewarded, while the activity finishes right away.
            MainThreadRunner.runOnMainThread(::notifyDismissedAndRewarded)
            activity.finish()
        }

        private fun notifyDismissedAndRewarded() {
            CrackleFullScreenActivity.crackleAdListener?.onAdDismissed()
            CrackleFullScreenActivity.crackleUserRewardListener?.onUserRewarded(CrackleReward())
        }
    }
}
