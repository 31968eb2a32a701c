/*
 * Wraps Mintegral ad callbacks so that their load and show events reach Crackle's
 * CrackleAdListener, for rewarded, rewarded-interstitial, interstitial and app-open formats. The
 * load listeners place a loaded handler in AdMediationManager's queue at a priority. When
 * mediation is on and the handler is not yet ready, they defer to
 * AdMediationManager.renderWhenReady. The show listeners relay display and click events. On
 * dismiss or show failure they clear the inherited per-format "called" flag and release the
 * handler's cached video or views, so that another request of that format can follow.
 */
package tech.jalvalor.s5

import android.content.Context
import android.widget.RelativeLayout
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import kh.PriceUtils
import kh.SspLogger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class ZZS12 : MintegralAdapterInitializer() {

    /**
     * Relays only the show-phase events of a rewarded ad to the caller's listener and ignores the
     * load callbacks. adHandler is typed Any but must be an MBRewardVideoHandler, because the
     * casts on dismiss and show failure throw otherwise.
     */
    inner class RewardedAdListener2(
        private val listener: CrackleAdListener,
        val adHandler: Any,
        val showCallback: () -> Unit,
    ) : CrackleAdListener {
        override fun onAdLoaded(price: Double) {
        }

        override fun onAdFailedToLoad(adsError: AdsError) {

        }

        override fun onAdDisplayed() {
            // showCallback runs before the caller hears onAdDisplayed, so any bookkeeping it does
            // is finished when the app reacts.
            showCallback()
            listener.onAdDisplayed()
        }

        override fun onAdDismissed() {
            // Clearing the flag first, then the video cache, and only then notifying the caller
            // leaves the adapter free for a new rewarded request by the time the app handles the
            // dismissal.
            isRewardedAdCalled.set(false)

            (adHandler as MBRewardVideoHandler).clearVideoCache()
            listener.onAdDismissed()
        }

        override fun onAdClicked() {
            listener.onAdClicked()
        }

        override fun onAdFailedToShow(adsError: AdsError) {
            isRewardedAdCalled.set(false)

            (adHandler as MBRewardVideoHandler).clearVideoCache()
            listener.onAdFailedToShow(adsError)

            // Records the show failure together with the SDK's message, after the caller has
            // already been told.
            SspLogger.log(this@ZZS12, StringBuilder("ssp=s12&core=1.2.0&sv="), "&av=1.2.0.0", AdMediationManager, "onShowFailRewarded=${adsError.message}")

        }

    }

    /**
     * Its reward callback does nothing when it receives a reward.
     */
    inner class RewardListener : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {
        }

    }
    /**
     * Maps Mintegral's interstitial show callbacks onto CrackleAdListener. The resource and
     * campaign load callbacks, video completion, end card and reward-close events are not relayed
     * to the caller.
     */
    inner class InterstitialAdListener2(
        private val showCallback: () -> Unit,
        private val listener: CrackleAdListener,
        private val adHandler: Any,
    ) : NewInterstitialListener {
        override fun onResourceLoadSuccess(p0: MBridgeIds?) {

        }

        override fun onResourceLoadFail(p0: MBridgeIds?, p1: String?) {

        }

        override fun onLoadCampaignSuccess(p0: MBridgeIds?) {
        }

        override fun onAdShow(p0: MBridgeIds?) {
            showCallback()
            listener.onAdDisplayed()
        }

        override fun onShowFail(p0: MBridgeIds?, error: String?) {
            // Same cleanup order as on close: reset the interstitial flag, drop the cached video,
            // then report the failure.
            isInterstitialAdCalled.set(false)


            (adHandler as MBNewInterstitialHandler).clearVideoCache()
            // The SDK may pass a null message, so it becomes an empty string, and the error always
            // uses code 0.
            listener.onAdFailedToShow(AdsError(0, error ?: ""))
            SspLogger.log(this@ZZS12, StringBuilder("ssp=s12&core=1.2.0&sv="), "&av=1.2.0.0", AdMediationManager, "onShowFailInterstitial=$error")

        }

        override fun onAdClicked(p0: MBridgeIds?) {
            listener.onAdClicked()
        }

        /**
         * A normal close releases the interstitial in the same way as a failed show, but reports
         * onAdDismissed.
         */
        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            isInterstitialAdCalled.set(false)

            (adHandler as MBNewInterstitialHandler).clearVideoCache()
            listener.onAdDismissed()

        }

        override fun onVideoComplete(p0: MBridgeIds?) {

        }

        override fun onAdCloseWithNIReward(p0: MBridgeIds?, p1: RewardInfo?) {
        }

        override fun onEndcardShow(p0: MBridgeIds?) {
        }
    }
    /**
     * Like RewardListener, this ignores the reward it receives.
     */
    inner class RewardListenerAlt : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {

        }

    }
    /**
     * Relays app-open (splash) show events. The caller passes in the RelativeLayout that hosts the
     * splash, and this listener empties it when the ad ends.
     */
    inner class AppOpenAdShowListener(
        private val showCallback: () -> Unit,
        private val listener: CrackleAdListener,
        private val layout: RelativeLayout,
    ) : MBSplashShowListener {
        override fun onShowFailed(p0: MBridgeIds?, p1: String?) {
            // The layout is emptied before the flag is reset and the caller notified, so no stale
            // splash view stays on screen.
            layout.removeAllViews()
            isAppOpenAdCalled.set(false)

            listener.onAdFailedToShow(AdsError(0,p1 ?: ""))
            SspLogger.log(this@ZZS12, StringBuilder("ssp=s12&core=1.2.0&sv="), "&av=1.2.0.0", AdMediationManager, "onShowFailedAppOpen=$p1")

        }

        override fun onShowSuccessed(p0: MBridgeIds?) {
            showCallback()
            listener.onAdDisplayed()
        }

        /**
         * The dismiss reason passed in p1 is not used; every dismissal is treated the same.
         */
        override fun onDismiss(p0: MBridgeIds?, p1: Int) {
            layout.removeAllViews()
            isAppOpenAdCalled.set(false)

            listener.onAdDismissed()
        }

        override fun onAdClicked(p0: MBridgeIds?) {
            listener.onAdClicked()
        }

        override fun onZoomOutPlayFinish(p0: MBridgeIds?) {

        }

        override fun onZoomOutPlayStart(p0: MBridgeIds?) {

        }

        override fun onAdTick(p0: MBridgeIds?, p1: Long) {

        }

    }
    /**
     * Forwards each reward unchanged to the wrapped listener.
     */
    inner class RewardUserListenerWrapper(private val listener: CrackleUserRewardListener) : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {
            listener.onUserRewarded(crackleReward)
        }
    }


    /**
     * Turns the load result of a rewarded video into a queued ad. The price given to the
     * constructor, not the price argument of onAdLoaded, is used for the CrackleAd and for
     * revenue.
     */
    inner class RewardVideoLoadListener(
        private val rewardVideoHandler: MBRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS12,
        private val priority: Int,
        private val adUnitId: String,
        private val revenueCallback: (Double) -> Unit)
        : CrackleAdListener {
        override fun onAdLoaded(price: Double) {
            // For example, if the constructor price is 2.0 and onAdLoaded receives 1.5, the ad and
            // its revenue report both use 2.0.
            val ad = CrackleAd(this@RewardVideoLoadListener.price, 0, 0)
            // Deferral happens only when mediation is enabled and the handler is not ready yet. In
            // any other case the ad is queued straight away.
            if (AdMediationManager.isMediationEnabled() && !rewardVideoHandler.isReady()) {
                // renderWhenReady is given a readiness check and callbacks. The one given a value
                // queues the handler at that value after reporting revenue. The others report
                // internalErrorMsg, report the load, or clear the video cache.
                AdMediationManager.renderWhenReady(
                    "ssp=s12&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    priority,
                    { rewardVideoHandler.isReady() },
                    {
                        PriceUtils.reportRevenue(this@RewardVideoLoadListener.price, 1000.0,revenueCallback )
                        AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.Rewarded, rewardVideoHandler, it, adUnitId, ad, "")
                    },
                    { listener.onAdFailedToLoad(adapter.internalErrorMsg) },
                    { listener.onAdLoaded(this@RewardVideoLoadListener.price) },
                    { rewardVideoHandler.clearVideoCache() }
                )
            } else {
                // A priority of zero or less is replaced by 230. For example, priority -1 queues
                // at 230, and priority 500 stays 500.
                AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.Rewarded, rewardVideoHandler, if(priority <= 0) 230 else priority, adUnitId, ad, "")
                PriceUtils.reportRevenue(this@RewardVideoLoadListener.price, 1000.0,revenueCallback )
                // Queueing and revenue reporting come before onAdLoaded, so the ad is already in
                // the queue when the caller learns it loaded.
                listener.onAdLoaded(this@RewardVideoLoadListener.price)
            }
        }

        /**
         * A failed load resets the rewarded flag and drops cached video before passing the
         * original error on.
         */
        override fun onAdFailedToLoad(adsError: AdsError) {
            isRewardedAdCalled.set(false)

            rewardVideoHandler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        /**
         * Show-phase events are not handled by this load listener.
         */
        override fun onAdDisplayed() {}

        override fun onAdDismissed() {}

        override fun onAdClicked() {}

        override fun onAdFailedToShow(adsError: AdsError) {}

    }
    /**
     * Same flow as RewardVideoLoadListener, but the handler is queued under
     * AdFormat.RewardedInterstitial.
     */
    inner class RewardInterstitialLoadListener(
        private val rewardVideoHandler: MBRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS12,
        private val priority: Int,
        private val adUnitId: String,
        private val revenueCallback: (Double) -> Unit)
        : CrackleAdListener {
        override fun onAdLoaded(price: Double) {
            val ad = CrackleAd(this@RewardInterstitialLoadListener.price, 0, 0)
            if (AdMediationManager.isMediationEnabled() && !rewardVideoHandler.isReady()) {
                AdMediationManager.renderWhenReady(
                    "ssp=s12&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                    priority,
                    { rewardVideoHandler.isReady() },
                    {
                        PriceUtils.reportRevenue(this@RewardInterstitialLoadListener.price, 1000.0, revenueCallback)
                        AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.RewardedInterstitial, rewardVideoHandler, it, adUnitId, ad, "")
                    },
                    { listener.onAdFailedToLoad(adapter.internalErrorMsg) },
                    { listener.onAdLoaded(this@RewardInterstitialLoadListener.price) },
                    { rewardVideoHandler.clearVideoCache() }
                )
            } else {
                // A priority of zero or less again falls back to 230 before queueing.
                AdMediationManager.addAdToQueue(context.applicationContext, adapter.getName(), AdFormat.RewardedInterstitial, rewardVideoHandler, if(priority <= 0) 230 else priority, adUnitId, ad, "")
                PriceUtils.reportRevenue(this@RewardInterstitialLoadListener.price, 1000.0, revenueCallback)
                listener.onAdLoaded(this@RewardInterstitialLoadListener.price)
            }
        }

        override fun onAdFailedToLoad(adsError: AdsError) {
            // A load failure here resets the rewarded flag, the same flag the rewarded video
            // listener resets.
            isRewardedAdCalled.set(false)

            rewardVideoHandler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        override fun onAdDisplayed() {}

        override fun onAdDismissed() {}

        override fun onAdClicked() {}

        override fun onAdFailedToShow(adsError: AdsError) {}

    }

}
