package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.CrackleReward

/**
 * Told once the user has earned the reward of a rewarded or rewarded interstitial ad.
 */
@Keep
interface CrackleUserRewardListener {
    fun onUserRewarded(crackleReward: CrackleReward)
}
