package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * The reward handed to CrackleUserRewardListener: its amount and, when the SSP names it, its label.
 */
@Keep
class CrackleReward(val amount: Int = 1, val label: String? = null)
