package tg

import android.content.Context
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk

/**
 * The last step of `CrackleRtbSdk.init` (on an IO thread): marks the SDK ready, then runs the host's
 * runnable and those of the init calls made meanwhile.
 */
object RtbInit {
    fun init(context: Context, function: Runnable) {
        CrackleRtbSdk.ready.set(true)
        function.run()
        CrackleRtbSdk.runWaiting()
    }
}
