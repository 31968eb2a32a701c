/*
 * Wraps an optional reward listener so that every reward reaches it on the main thread.
 */
package ads.loader

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class UserRewardDispatcher(val listener: CrackleUserRewardListener?) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        val s = MainThreadRunner
        val a = this.listener
        // The reward is forwarded on the main thread. When the wrapped listener is null, the
        // posted call does nothing.
        s.runOnMainThread({ notifyRewarded(a, crackleReward) })
    }

    companion object {
        private fun notifyRewarded(listener: CrackleUserRewardListener?, crackleReward: CrackleReward) {
            listener?.onUserRewarded(crackleReward)
        }
    }
}
