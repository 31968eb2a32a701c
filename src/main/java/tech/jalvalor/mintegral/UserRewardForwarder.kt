/*
 * Passes each user reward event unchanged to the wrapped listener and adds no behavior of its own.
 */
package tech.jalvalor.mintegral

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class UserRewardForwarder(
    private val listener: CrackleUserRewardListener
) : CrackleUserRewardListener {

    override fun onUserRewarded(crackleReward: CrackleReward) {
        listener.onUserRewarded(crackleReward)
    }
}
