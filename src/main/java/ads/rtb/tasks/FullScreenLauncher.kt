package ads.rtb.tasks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import callbacks.AdCallback
import com.safedk.android.utils.Logger
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic

class FullScreenLauncher(context: Context, val adMarkup: String) {

    /**
     * Bound to the main looper so the activity start always runs on the UI thread, whichever
     * thread calls showAd.
     */
    val handler = Handler(Looper.getMainLooper())
    var callback: AdCallback? = null

    fun showAd(activity: Activity) {
        handler.post {
            launchFullScreen(activity, adMarkup)
        }
    }

    companion object {
        fun FullScreenLauncher.launchFullScreen(activity: Activity, adMarkup: String) {
            val intent = Intent(activity, ShowFullScreenStatic::class.java).apply {
                putExtra("ad_markup", adMarkup)
                val orientation = activity.baseContext.resources.configuration.orientation
                putExtra("ORIENTATION", orientation)
            }
            // The callback is stored on the activity class, not in the intent, so it must be set
            // before the start; a later launch replaces it.
            ShowFullScreenStatic.callback = ListenerForwarder(this)
            startActivitySafely(activity, intent)
        }

        // Logs the call for SafeDK, then starts the activity unless the intent is missing
        @JvmStatic
        fun startActivitySafely(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
