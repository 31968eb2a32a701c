/*
 * Passes each user reward straight to the wrapped CrackleUserRewardListener, unchanged and with no
 * added state.
 */
package tech.jalvalor.mintegral

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class UserRewardListenerWrapper (
    private val listener: CrackleUserRewardListener) : CrackleUserRewardListener {

    override fun onUserRewarded(crackleReward: CrackleReward) {
        listener.onUserRewarded(crackleReward)
    }
}
