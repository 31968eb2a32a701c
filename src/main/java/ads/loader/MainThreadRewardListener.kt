/*
 * Wraps a reward listener that may be null so each reward is delivered on the main thread through
 * MainThreadRunner. When the wrapped listener is null, the delivery does nothing.
 */
package ads.loader

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.MainThreadRunner

class MainThreadRewardListener(
    val listener: tech.jalvalor.core_sdk.listener.CrackleUserRewardListener?,
) : tech.jalvalor.core_sdk.listener.CrackleUserRewardListener {
    companion object {
        fun deliverReward(
            listener: tech.jalvalor.core_sdk.listener.CrackleUserRewardListener?,
            crackleReward: CrackleReward,
        ) {
            listener?.onUserRewarded(crackleReward)
        }
    }

    override fun onUserRewarded(crackleReward: CrackleReward) {
        // The listener is read into a local, so the posted block holds only that reference and the
        // reward.
        val listenerRef = listener
        MainThreadRunner.runOnMainThread { deliverReward(listenerRef, crackleReward) }
    }

}
