package tech.jalvalor.s5

import android.content.Context
import android.widget.RelativeLayout
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.SDKInitStatusListener
import java.util.concurrent.atomic.AtomicBoolean
import kh.DelayedCallback
import kh.EventReporter
import kh.SdkInit
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class ZZS5 : CrackleAdapter {

    private companion object {
        /**
         * Both flags live in the companion, so every ZZS5 instance shares one value of each.
         */
        val isAppOpenAdCalled = AtomicBoolean(false)
        val isRewardedAdCalled = AtomicBoolean(false)
    }

    // Reward listener for the rewarded path; rewards are ignored
    private object UserRewardedNoOpListener : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {}
    }

    // Reward listener for the rewarded interstitial path; rewards are ignored
    private object UserRewardedNoOpListenerAlt : CrackleUserRewardListener {
        override fun onUserRewarded(crackleReward: CrackleReward) {}
    }

    /**
     * Reads the flag on every call, so callers see its current value and not one captured at
     * construction.
     */
    class AtomicBooleanGetter(private val flag: AtomicBoolean) : () -> Boolean {
        override fun invoke(): Boolean = flag.get()
    }

    class RewardVideoShowCallback(
        private val onPrice: (price: Double) -> Unit,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val handler: MBBidRewardVideoHandler,
        private val placementId: String,
        private val ad: CrackleAd
    ) : (Int) -> Unit {
        override fun invoke(timer: Int) {
            // The price callback is posted before queueing, the reverse of the immediate path in
            // onAdLoaded. The timer passed in becomes the queue ttl unchanged.
            DelayedCallback.postDelayed(price, 1000.0, onPrice)
            AdMediationManager.addAdToQueue(
                context = context.applicationContext,
                network = adapter.name,
                type = AdFormat.R,
                object1 = handler,
                ttl = timer,
                placementId = placementId,
                ad = ad,
                adUnitId = ""
            )
        }
    }

    class RewardVideoFailedCallback(
        private val listener: CrackleAdListener,
        private val adapter: ZZS5
    ) : () -> Unit {
        override fun invoke() {
            listener.onAdFailedToLoad(adapter.internalErrorMsg)
        }
    }

    class RewardVideoLoadedCallback(
        private val listener: CrackleAdListener,
        private val price: Double
    ) : () -> Unit {
        override fun invoke() {
            listener.onAdLoaded(price)
        }
    }

    class RewardVideoClearCacheCallback(
        private val handler: MBBidRewardVideoHandler
    ) : () -> Unit {
        override fun invoke() {
            handler.clearVideoCache()
        }
    }

    class IsBidReadyCheck(private val handler: MBBidRewardVideoHandler) : () -> Boolean {
        override fun invoke(): Boolean = handler.isBidReady
    }

    class RewardVideoAdListener(
        private val handler: MBBidRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit
    ) : CrackleAdListener {

        // The bid price given at construction is used, not the reported one
        override fun onAdLoaded(loadedPrice: Double) {
            // The ad is built from the bid price; the two zero arguments are fixed for every load.
            val ad = CrackleAd(price, 0, 0)
            // Rendering is deferred only when mediation is on and the bid is not ready yet;
            // renderWhenReady then drives readiness, showing, failure, load and cache clearing
            // through the callbacks below. Otherwise the ad is queued and reported loaded at once.
            if (AdMediationManager.isMediationEnabled() && !handler.isBidReady) {
                AdMediationManager.renderWhenReady(
                    "ssp=s5&core=1.2.0&sv=" + adapter.sdkVersion + "&av=1.2.0.0",
                    index,
                    IsBidReadyCheck(handler),
                    RewardVideoShowCallback(onPrice, price, context, adapter, handler, placementId, ad),
                    RewardVideoFailedCallback(listener, adapter),
                    RewardVideoLoadedCallback(listener, price),
                    RewardVideoClearCacheCallback(handler)
                )
            } else {
                // The ad is queued before the price callback and the loaded notice, so it is
                // already in the queue when the listener hears of it.
                AdMediationManager.addAdToQueue(
                    context = context.applicationContext,
                    network = adapter.name,
                    type = AdFormat.R,
                    object1 = handler,
                    ttl = if (index <= 0) 230 else index,
                    placementId = placementId,
                    ad = ad,
                    adUnitId = ""
                )
                DelayedCallback.postDelayed(price, 1000.0, onPrice)
                listener.onAdLoaded(price)
            }
        }

        override fun onAdFailedToLoad(adsError: AdsError) {
            // Resets the rewarded flag, drops any cached video, then forwards the original error
            // unchanged.
            isRewardedAdCalled.set(false)
            handler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        override fun onAdDisplayed() {}
        override fun onAdDismissed() {}
        override fun onAdClicked() {}
        override fun onAdFailedToShow(adsError: AdsError) {}
    }

    class RewardInterstitialShowCallback(
        private val onPrice: (price: Double) -> Unit,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val handler: MBBidRewardVideoHandler,
        private val placementId: String,
        private val ad: CrackleAd
    ) : (Int) -> Unit {
        override fun invoke(timer: Int) {
            DelayedCallback.postDelayed(price, 1000.0, onPrice)
            AdMediationManager.addAdToQueue(
                context = context.applicationContext,
                network = adapter.name,
                type = AdFormat.RI,
                object1 = handler,
                ttl = timer,
                placementId = placementId,
                ad = ad,
                adUnitId = ""
            )
        }
    }

    class RewardInterstitialFailedCallback(
        private val listener: CrackleAdListener,
        private val adapter: ZZS5
    ) : () -> Unit {
        override fun invoke() {
            listener.onAdFailedToLoad(adapter.internalErrorMsg)
        }
    }

    class RewardInterstitialLoadedCallback(
        private val listener: CrackleAdListener,
        private val price: Double
    ) : () -> Unit {
        override fun invoke() {
            listener.onAdLoaded(price)
        }
    }

    class RewardInterstitialClearCacheCallback(
        private val handler: MBBidRewardVideoHandler
    ) : () -> Unit {
        override fun invoke() {
            handler.clearVideoCache()
        }
    }

    class InterstitialIsBidReadyCheck(private val handler: MBBidRewardVideoHandler) : () -> Boolean {
        override fun invoke(): Boolean = handler.isBidReady
    }

    class RewardInterstitialAdListener(
        private val handler: MBBidRewardVideoHandler,
        private val listener: CrackleAdListener,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit
    ) : CrackleAdListener {

        // The bid price given at construction is used, not the reported one
        override fun onAdLoaded(loadedPrice: Double) {
            val ad = CrackleAd(price, 0, 0)
            // Same split as the rewarded path, but the ad is queued as AdFormat.RI instead of
            // AdFormat.R.
            if (AdMediationManager.isMediationEnabled() && !handler.isBidReady) {
                AdMediationManager.renderWhenReady(
                    "ssp=s5&core=1.2.0&sv=" + adapter.sdkVersion + "&av=1.2.0.0",
                    index,
                    InterstitialIsBidReadyCheck(handler),
                    RewardInterstitialShowCallback(onPrice, price, context, adapter, handler, placementId, ad),
                    RewardInterstitialFailedCallback(listener, adapter),
                    RewardInterstitialLoadedCallback(listener, price),
                    RewardInterstitialClearCacheCallback(handler)
                )
            } else {
                AdMediationManager.addAdToQueue(
                    context = context.applicationContext,
                    network = adapter.name,
                    type = AdFormat.RI,
                    object1 = handler,
                    ttl = if (index <= 0) 230 else index,
                    placementId = placementId,
                    ad = ad,
                    adUnitId = ""
                )
                DelayedCallback.postDelayed(price, 1000.0, onPrice)
                listener.onAdLoaded(price)
            }
        }

        override fun onAdFailedToLoad(adsError: AdsError) {
            // This path resets the same isRewardedAdCalled flag as the rewarded path, since both
            // share the companion object.
            isRewardedAdCalled.set(false)
            handler.clearVideoCache()
            listener.onAdFailedToLoad(adsError)
        }

        override fun onAdDisplayed() {}
        override fun onAdDismissed() {}
        override fun onAdClicked() {}
        override fun onAdFailedToShow(adsError: AdsError) {}
    }

    /**
     * retryAttempt is fixed per listener, so each init attempt needs its own instance for the
     * final-attempt check to fire.
     */
    class SdkInitStatusListener(
        private val initialized: AtomicBoolean,
        private val retryAttempt: Int,
        private val appKey: String,
        private val adapter: ZZS5
    ) : SDKInitStatusListener {

        override fun onInitSuccess() {
            // The flag is set before the pending callbacks run, so they already see it as true.
            initialized.set(true)
            // map is used only for its side effects and its results are discarded. The pending
            // list is not cleared here.
            SdkInit.pendingCallbacks.map { it.invoke() }
        }

        override fun onInitFail(errorMsg: String) {
            // Only the final retry attempt is reported
            if (retryAttempt >= 5) {
                val message = "init:errorMessage=$errorMsg&appKey=$appKey&pubKey=${SdkInit.pubKey}&retryAttempt=$retryAttempt"
                EventReporter.report(
                    adapter,
                    StringBuilder("ssp=s5&core=1.2.0&sv="),
                    "&av=1.2.0.0",
                    AdMediationManager,
                    message
                )
            }
        }
    }

    class SplashShowListener(
        private val onShown: () -> Unit,
        private val listener: CrackleAdListener,
        private val layout: RelativeLayout,
        private val adapter: ZZS5
    ) : MBSplashShowListener {

        override fun onShowSuccessed(ids: MBridgeIds?) {
            onShown()
            listener.onAdDisplayed()
        }

        override fun onShowFailed(ids: MBridgeIds?, msg: String?) {
            // The same clean-up runs on dismiss, so after either outcome the layout is empty and
            // the app-open flag is false.
            layout.removeAllViews()
            isAppOpenAdCalled.set(false)
            // Error code is always 0 here; a null message becomes an empty string.
            listener.onAdFailedToShow(AdsError(0, msg.orEmpty()))
            EventReporter.report(
                adapter,
                StringBuilder("ssp=s5&core=1.2.0&sv="),
                "&av=1.2.0.0",
                AdMediationManager,
                "onShowFailedAppOpen=$msg"
            )
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            listener.onAdClicked()
        }

        override fun onDismiss(ids: MBridgeIds?, type: Int) {
            layout.removeAllViews()
            isAppOpenAdCalled.set(false)
            listener.onAdDismissed()
        }

        override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
        }

        override fun onZoomOutPlayStart(ids: MBridgeIds?) {
        }

        override fun onAdTick(ids: MBridgeIds?, millisUntilFinished: Long) {
        }
    }

    class NativeAdLoadListener(
        private val adListener: CrackleAdViewAdListener,
        private val handler: MBBidNativeHandler,
        private val adIdRef: kotlin.jvm.internal.Ref.ObjectRef<String>,
        private val price: Double,
        private val context: Context,
        private val adapter: ZZS5,
        private val format: AdFormat,
        private val index: Int,
        private val placementId: String,
        private val onPrice: (price: Double) -> Unit,
        private val onShown: () -> Unit
    ) : NativeListener.NativeAdListener {

        override fun onLoggingImpression(type: Int) {
            // The queued entry is looked up by the current id, including any timestamp suffix
            // added in onAdLoaded.
            AdMediationManager.removeImpressedAd(adIdRef.element)
            onShown()
        }

        override fun onAdClick(campaign: Campaign?) {
            adListener.onAdClicked()
        }

        override fun onAdLoadError(msg: String?) {
            handler.bidRelease()
            // A null message becomes an empty string; the bid is released before the failure is
            // reported.
            adListener.onAdFailedToLoad(AdsError(0, msg.orEmpty()))
        }

        override fun onAdFramesLoaded(frames: MutableList<Frame>?) {
        }

        override fun onAdLoaded(campaigns: MutableList<Campaign>?, type: Int) {
            // A null or empty list returns silently, and neither onAdLoaded nor onAdFailedToLoad
            // reaches adListener.
            if (campaigns.isNullOrEmpty()) return
            // Make the queued ad id unique per load
            adIdRef.element = adIdRef.element + "_" + System.currentTimeMillis()
            val ad = CrackleAd(price, 0, 0)
            AdMediationManager.addAdToQueue(
                context = context.applicationContext,
                network = adapter.name,
                type = format,
                object1 = adapter.convertToCrackleNativeAd(campaigns[0], handler, context),
                ttl = if (index <= 0) 55 else index,
                placementId = placementId,
                ad = ad,
                adUnitId = adIdRef.element
            )
            DelayedCallback.postDelayed(price, 1000.0, onPrice)
            adListener.onAdLoaded(price)
        }
    }
}
