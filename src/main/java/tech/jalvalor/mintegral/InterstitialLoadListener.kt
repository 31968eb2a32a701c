/*
 * Turns Mintegral interstitial load callbacks into queued ads and CrackleAdListener events. On
 * resource success it queues the handler at once. If mediation is on and the handler isn't ready,
 * it defers to AdMediationManager.renderWhenReady instead, with callbacks for queueing, failure,
 * success and cache clearing. On resource failure it resets ZZS12's shared interstitial flag,
 * clears the video cache and reports the error.
 */
package tech.jalvalor.mintegral

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import kh.ProgressUtils
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s5.ZZS12

class InterstitialLoadListener(
    private val price: Double,
    private val handler: MBNewInterstitialHandler,
    private val context: Context,
    private val adapter: ZZS12,
    private val timeout: Int,
    private val unitId: String,
    private val onProgress: (Double) -> Unit,
    private val listener: CrackleAdListener,
) : NewInterstitialListener{
    /**
     * Campaign success is ignored; only the resource callbacks queue or fail the ad.
     */
    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
    }

    /**
     * Callback when creative resource load fails.
     * Clears the video cache and reports the error.
     */
    override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) {
        // The shared flag is reset before the error is reported, so it is already false when the
        // listener runs.
        ZZS12.isInterstitialAdCalled.set(false)
        handler.clearVideoCache()
        listener.onAdFailedToLoad(AdsError(0, errorMsg.orEmpty()))
    }

    /**
     * Callback when creative resource loads successfully.
     * Queues the ad and notifies the listener.
     */
    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        // Interstitials carry no dimensions, so width and height are 0.
        val ad = CrackleAd(price = price, size = 0, height = 0)

        if (AdMediationManager.isMediationEnabled() && !handler.isReady) {
            AdMediationManager.renderWhenReady(
                "ssp=s12&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                timeout,
                handler::isReady,
                { adUnitIndex ->
                    ProgressUtils.report(price, 1000.0, onProgress)
                    // Progress is reported before queueing here, the reverse of the direct path;
                    // adUnitIndex fills the argument slot that holds the timeout there.
                    AdMediationManager.addAdToQueue(
                        context.applicationContext,
                        adapter.name,
                        AdFormat.I,
                        handler,
                        adUnitIndex,
                        unitId,
                        ad,
                        "",
                    )
                },
                { listener.onAdFailedToLoad(adapter.getInternalErrorMsg()) },
                { listener.onAdLoaded(price) },
                { handler.clearVideoCache() },
            )
        } else {
            // A timeout of 0 or below falls back to 230, e.g. timeout = -1 queues with 230.
            AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                AdFormat.I,
                handler,
                if (timeout <= 0) 230 else timeout,
                unitId,
                ad,
                "",
            )
            ProgressUtils.report(price, 1000.0, onProgress)
            listener.onAdLoaded(price)
        }
    }

    /**
     * Show, click and close events are ignored here.
     */
    override fun onAdShow(ids: MBridgeIds?) {}

    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {}

    override fun onAdClicked(ids: MBridgeIds?) {}

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}
}
