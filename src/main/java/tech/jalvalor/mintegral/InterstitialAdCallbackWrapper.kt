/*
 * Adapts Mintegral new-interstitial callbacks to a CrackleAdListener and drops load events. When
 * the ad shows, it runs onShown and then reports display. A failed show or a close first clears
 * the shared ZZS5.isInterstitialAdCalled flag and the handler's video cache, and a failed show is
 * also logged.
 */
package tech.jalvalor.mintegral

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

import logging.EventLogger

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s5.ZZS5

/**
 * The handler is typed Any but is cast to MBBidNewInterstitialHandler on a failed show and on
 * close, where any other type throws ClassCastException.
 */
class InterstitialAdCallbackWrapper(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val handler: Any,
    private val adapter: ZZS5
) : NewInterstitialListener {

    override fun onLoadCampaignSuccess(ids: MBridgeIds?)= Unit

    override fun onResourceLoadSuccess(ids: MBridgeIds?)= Unit

    override fun onResourceLoadFail(ids: MBridgeIds?, message: String?)= Unit

    override fun onAdShow(ids: MBridgeIds?) {
        onShown.invoke()
        listener.onAdDisplayed()
    }

    override fun onShowFail(ids: MBridgeIds?, message: String?) {
        // The flag is cleared before the listener runs, so a listener reacting to the failure
        // already sees it false.
        ZZS5.isInterstitialAdCalled.set(false)
        (handler as MBBidNewInterstitialHandler).clearVideoCache()
        // A null message is reported as an empty string with code 0.
        listener.onAdFailedToShow(AdsError(0, message ?: ""))
        EventLogger.logEvent(adapter, StringBuilder("ssp=s5&core=1.2.0&sv="), "&av=1.2.0.0",
            AdMediationManager, "onShowFailInterstitial=$message")
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        listener.onAdClicked()
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) = Unit

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        ZZS5.isInterstitialAdCalled.set(false)
        (handler as MBBidNewInterstitialHandler).clearVideoCache()
        listener.onAdDismissed()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }
}
