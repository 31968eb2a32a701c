package helpers

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Sets a Mintegral reward-video listener on the handler that hands its events to [CrackleAdListener]
 * (a loaded video as onAdLoaded) and a completed view's reward to [CrackleUserRewardListener],
 * before the dismissal. A later bind replaces the earlier pair.
 */
object RewardListenerBinder {
    fun bind(handler: MBBidRewardVideoHandler, listener: CrackleAdListener, rewardListener: CrackleUserRewardListener) =
        handler.setRewardVideoListener(Forwarder(listener, rewardListener))

    fun bind(handler: MBRewardVideoHandler, listener: CrackleAdListener, rewardListener: CrackleUserRewardListener) =
        handler.setRewardVideoListener(Forwarder(listener, rewardListener))

    private class Forwarder(
        private val listener: CrackleAdListener,
        private val rewardListener: CrackleUserRewardListener
    ) : RewardVideoListener {
        override fun onLoadSuccess(ids: MBridgeIds?) {}

        override fun onVideoLoadSuccess(ids: MBridgeIds?) = listener.onAdLoaded(0.0)

        override fun onVideoLoadFail(ids: MBridgeIds?, msg: String?) =
            listener.onAdFailedToLoad(AdsError(0, msg.orEmpty()))

        override fun onAdShow(ids: MBridgeIds?) = listener.onAdDisplayed()

        override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
            if (info?.isCompleteView == true) {
                rewardListener.onUserRewarded(CrackleReward(info.rewardAmount?.toIntOrNull() ?: 1, info.rewardName))
            }
            listener.onAdDismissed()
        }

        override fun onShowFail(ids: MBridgeIds?, msg: String?) =
            listener.onAdFailedToShow(AdsError(0, msg.orEmpty()))

        override fun onVideoAdClicked(ids: MBridgeIds?) = listener.onAdClicked()

        override fun onVideoComplete(ids: MBridgeIds?) {}

        override fun onEndcardShow(ids: MBridgeIds?) {}
    }
}
