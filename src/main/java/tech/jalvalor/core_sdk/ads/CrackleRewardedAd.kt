/*
 * Manages one rewarded ad slot. Construction starts SDK initialization and looks up the unit's
 * AdUnitInfo. loadAd hands loading to FullScreenAdCache, and loadRequest hands it to the shared
 * loader. isReady and showAd then use the ad held in loadedAd. Every reader of loadedAd first
 * reassigns it from loadedAd.validOrNull(), so they all work on the same refreshed value. bidPrice comes
 * from sendBidPrice or sfp and is passed into every load, readiness check, show and notice.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import ads.loader.RewardedLoadAndCacheRef
import ads.loader.RewardedAdLoadRef
import ads.loader.ShowRewardedAdAction
import ads.loader.RewardedCacheAction
import ads.loader.RewardedAdLoader
import ads.loader.RewardedAdLoader2
import app.ads.validOrNull
import app.ads.NoFillChecker
import app.ads.AdCache
import app.ads.BidNotifier
import app.ads.AdReturnTracker
import app.ads.CachedAd
import app.ads.AdEventTracker
import app.ads.FullScreenAdCache
import app.ads.BidFloorStore
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.BidLossReason
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Rewarded ad SDK class. Users instantiate this to load and display rewarded ads.
 *
 * @property context The context used for initialization and loading
 * @property adUnitId The ad unit identifier
 */
public class CrackleRewardedAd @Keep public constructor(
    internal val context: Context,
    internal var adUnitId: String?
) {

	internal var listener: CrackleAdListener? = null
	internal var rewardListener: CrackleUserRewardListener? = null
	internal var loadedAd: CachedAd? = null
	internal var bidPrice: Double = 0.0

    companion object {
        /**
         * One loader instance serves every CrackleRewardedAd, so request loads from all instances
         * go through it.
         */
        val loader = RewardedAdLoader()
        val initialized = AtomicBoolean(false)
    }

	/**
	 * This runs before the adConfig initializer below, because Kotlin runs init blocks and
	 * property initializers in the order they are declared.
	 */
	init {
		CrackleSdk.initialize(context) {}
	}

	/**
	 * This is resolved once during construction, with a null id when the one-argument constructor
	 * is used; loadAd resolves it again before each load.
	 */
	internal var adConfig: AdUnitInfo = AdCache.findAdUnitInfo(AdFormat.R, adUnitId)

	@Keep
	public constructor(context: Context) : this(context, null)

	/**
	 * Loads the ad for the given request unless that request already ended without fill.
	 */
	public fun loadRequest(requestId: String) {
		// A request already marked as no-fill is never loaded again. If it has also been returned,
		// nothing is reported; otherwise the listener gets noFill on the main thread.
		if (NoFillChecker.trackAdRequest(requestId)) {
			if (AdReturnTracker.tryMarkAdReturned(requestId)) {
				return
			}
			MainThreadRunner.runOnMainThread {
				listener?.onAdFailedToLoad(AdErrors.noFill)
			}
			return
		}
		// This uses adConfig as it stands, without the refresh that loadAd does.
		RewardedAdLoader.loadRewardedAd(
			context,
			adConfig,
			requestId,
			listener,
			rewardListener,
			bidPrice,
			true,
			RewardedAdLoader2(this, requestId)
		)
	}

	/**
	 * Returns whether a loaded ad is available for display.
	 *
	 * @return true if the ad is ready to be shown, false otherwise.
	 */
	@Keep
	public fun isReady(): Boolean {
		loadedAd = loadedAd.validOrNull()
		return FullScreenAdCache.hasCachedAd(
			loadedAd, adConfig, bidPrice
		)
	}

	/**
	 * Loads a rewarded ad.
	 */
	@Keep
	public fun loadAd() {
		loadedAd = loadedAd.validOrNull()
		val preCached = loadedAd

		// If already cached → notify immediately
		if (preCached != null) {
			// A still-valid ad is reported at once, with no new load. The price sent is the ad's
			// eCpm only when AdCache.config.reportEcpm is true; otherwise it is 0.0.
			MainThreadRunner.runOnMainThread {
				listener?.onAdLoaded(
					if (AdCache.config.reportEcpm) preCached.crackleAd.eCpm else 0.0
				)
			}
			return
		}

		// SFP check
		if (BidFloorStore.hasRate(AdFormat.R.name, bidPrice)) {
			// When BidFloorStore.hasRate accepts the current bidPrice, the load is refused with
			// noFill before FullScreenAdCache is asked for anything.
			MainThreadRunner.runOnMainThread {
				listener?.onAdFailedToLoad(AdErrors.noFill)
			}
			return
		}

		// Load config
		adConfig = AdCache.findAdUnitInfo(AdFormat.R, adUnitId)
		// The current time in milliseconds (one past the last id within a millisecond), as a
		// decimal string, labels this load.
		val placementId = NoFillChecker.newRequestId()

		// Each wrapper object is built around this instance and passed to the cache along with the
		// current listener.
		FullScreenAdCache.loadFullScreenAd(
			bidPrice,
			placementId,
			RewardedLoadAndCacheRef(this),
			RewardedAdLoadRef(this),
			RewardedCacheAction(this),
			adConfig,
			listener
		)

		// Track load attempt
		AdEventTracker.trackLoadStart(adConfig.b)
	}

	/**
	 * Release any held references
	 */
	@Keep
	public fun releaseInstance() {
		// adConfig is kept here, so a later loadAd resolves it again using the now-null adUnitId.
		listener = null
		rewardListener = null
		adUnitId = null
		loadedAd = null
		bidPrice = 0.0
	}

	@Keep
	public fun sendBidPrice(price: Double) {
		// The stored price is 0.01 above the given one; for example, 1.50 becomes 1.51, and that
		// value is used by later loads, readiness checks and notices.
		this.bidPrice = price + 0.01
	}

	@Keep
	public fun sendLossNotice() {
		sendLossNotice(BidLossReason.LostToHigherBid, 0.0)
	}

	@Keep
	public fun sendWinNotice() {
		// orEmpty() keeps the id argument non-null even after releaseInstance has cleared
		// adUnitId.
		loadedAd = loadedAd.validOrNull()
		BidNotifier.sendWinNotice(AdFormat.R, adUnitId.orEmpty(), bidPrice, loadedAd)
	}

	/**
	 * Sets the listener to receive ad events.
	 *
	 * @param listener The ad listener.
	 */
	@Keep
	public fun setListener(listener: CrackleAdListener) {
		this.listener = listener
	}

	/**
	 * Sets the listener for user reward events.
	 *
	 * @param listener The reward listener.
	 */
	@Keep
	public fun setRewardedListener(listener: CrackleUserRewardListener) {
		this.rewardListener = listener
	}

	@Keep
	public fun sfp(floorPrice: Double) {
		// The floor is recorded in BidFloorStore and also becomes bidPrice, replacing any value
		// from sendBidPrice; loadAd later tests this price against the store.
		BidFloorStore.addRate(
			AdFormat.R.name,
			floorPrice
		)
		this.bidPrice = floorPrice
	}

	/**
	 * Shows the rewarded ad.
	 *
	 * @param activity The activity to show the ad on.
	 */
	@Keep
	public fun showAd(activity: Activity) {
		loadedAd = loadedAd.validOrNull()

		// The refreshed ad, the unit config and bidPrice go to FullScreenAdCache together with two
		// objects built around this instance and the activity.
		FullScreenAdCache.showFullScreenAd(
			activity,
			loadedAd,
			adConfig,
			bidPrice,
			listener,
			RewardedLoadAndCacheRef(this),
			ShowRewardedAdAction(activity, this)
		)
	}

	@Keep
	public fun sendLossNotice(price: Double) {
		sendLossNotice(BidLossReason.LostToHigherBid, price)
	}

	@Keep
	public fun sendLossNotice(lossReason: BidLossReason) {
		sendLossNotice(lossReason, 0.0)
	}

	@Keep
	public fun sendLossNotice(lossReason: BidLossReason, price: Double) {
		loadedAd = loadedAd.validOrNull()
		BidNotifier.sendLossNotice(
			AdFormat.R, adUnitId.orEmpty(), price, loadedAd
		)
		// A loss notice ends this instance's use: right after it is sent, the listeners, id, ad
		// and bidPrice are all cleared.
		releaseInstance()
	}
}
