package tech.jalvalor.cracklertbsdk.data

import androidx.annotation.Keep

/** The reward a rewarded ad grants. */
@Keep
data class CrackleReward(val amount: Int, val type: String)
