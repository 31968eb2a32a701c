package tech.jalvalor.fairbid

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedShowListener(
    private val adKey: CrackleAdListener,
    private val adUnit: () -> Unit,
    private val isMax: (Double) -> Unit,
    private val ssp0: ZZS15,
    private val crackleAdListener: CrackleUserRewardListener
) :
    RewardedListener {
    override fun onCompletion(placementId: String, completed: Boolean) {
        if (completed) {
            crackleAdListener.onUserRewarded(CrackleReward())
        }
    }

    override fun onShow(placementId: String, impressionData: ImpressionData) {
        adKey.onAdDisplayed()
        adUnit()
        isMax(impressionData.netPayout)
    }

    override fun onHide(placementId: String) {
        ZZS15.isRewardedAdCalled.set(false)
        adKey.onAdDismissed()
    }

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
        ZZS15.isRewardedAdCalled.set(false)
        adKey.onAdFailedToShow(ssp0.internalErrorMsg)
        AdMediationManager.logSspException(
            "onAdEnteredErrorStateRewarded=$impressionData",
            "ssp=s15&core=1.2.0&sv=${ssp0.sdkVersion}&av=1.2.0.0"
        )
    }

    override fun onAvailable(placementId: String) {
    }

    override fun onUnavailable(placementId: String) {
    }

    override fun onClick(placementId: String) {
        adKey.onAdClicked()
    }

    override fun onRequestStart(placementId: String, requestId: String) {
    }
}
