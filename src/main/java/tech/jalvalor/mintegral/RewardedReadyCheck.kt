/*
 * Exposes the reward video handler's readiness as a () -> Boolean function.
 */
package tech.jalvalor.mintegral

import com.mbridge.msdk.out.MBRewardVideoHandler

class RewardedReadyCheck(
    private val handler: MBRewardVideoHandler
) : () -> Boolean {
    override fun invoke(): Boolean = handler.isReady()
}
