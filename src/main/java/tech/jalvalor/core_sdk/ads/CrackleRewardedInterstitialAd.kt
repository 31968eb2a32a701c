/*
 * Manages one rewarded interstitial slot, following the same lifecycle as the rewarded class. It
 * looks up AdUnitInfo at construction and refreshes it before each loadAd. It loads either through
 * FullScreenAdCache or, for a request id, through the shared RewardedInterstitialLoader. isReady
 * and showAd use the ad stored in loadedAd. Each reader refreshes loadedAd with check() first. The
 * current bidPrice and listener values are handed over at the moment of each call, so set them
 * before loading.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import ads.loader.RewardedInterstitialLoadRef
import ads.loader.RewardedInterstitialLoadAndCacheRef
import ads.loader.RewardedResultSetter
import ads.loader.RewardedInterstitialLoader
import ads.loader.DefaultAdLoadCallback
import ads.loader.ShowRewardedInterstitialAdAction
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
 * Rewarded Interstitial ad SDK class. Users instantiate this to load and display rewarded interstitial ads.
 *
 * @property context The context used for initialization and loading
 * @property adUnitId The ad unit identifier
 */
public class CrackleRewardedInterstitialAd @Keep public constructor(
    internal val context: Context,
    internal var adUnitId: String?
) {

	internal var listener: CrackleAdListener? = null
	internal var rewardListener: CrackleUserRewardListener? = null
	internal var loadedAd: CachedAd? = null
	internal var bidPrice: Double = 0.0

    companion object {
        /**
         * All instances share this loader, which loadRequest calls with the listeners and price
         * current at that moment.
         */
        val loader = RewardedInterstitialLoader()
        val initialized = AtomicBoolean(false)
    }

	/**
	 * Declaration order matters: SDK initialization starts before adConfig is looked up on the
	 * next property.
	 */
	init {
		CrackleSdk.initialize(context) {}
	}

	/**
	 * The secondary constructor passes a null adUnitId, so this first lookup runs without an id.
	 */
	internal var adConfig: AdUnitInfo = AdCache.findAdUnitInfo(AdFormat.RI, adUnitId)

	@Keep
	public constructor(context: Context) : this(context, null)

	/**
	 * Loads the ad for the given request unless that request already ended without fill.
	 */
	public fun loadRequest(requestId: String) {
		// A request id that has already ended without fill is stopped here. The caller hears
		// noFill on the main thread unless AdReturnTracker says the request has already returned,
		// in which case the method returns silently.
		if (NoFillChecker.trackAdRequest(requestId)) {
			if (AdReturnTracker.tryMarkAdReturned(requestId)) {
				return
			}
			MainThreadRunner.runOnMainThread {
				listener?.onAdFailedToLoad(AdErrors.noFill)
			}
			return
		}
		// The true flag and the DefaultAdLoadCallback tied to this instance and request id go to
		// the loader along with the current adConfig.
		RewardedInterstitialLoader.loadRewardedAd(
			context,
			adConfig,
			requestId,
			listener,
			rewardListener,
			bidPrice,
			true,
			DefaultAdLoadCallback(this, requestId)
		)
	}

	/**
	 * Returns whether a loaded ad is available for display.
	 *
	 * @return true if the ad is ready to be shown, false otherwise.
	 */
	@Keep
	public fun isReady(): Boolean {
		// Refreshing loadedAd before asking the cache means a value that check() no longer returns
		// is never reported as ready.
		loadedAd = loadedAd.validOrNull()
		return FullScreenAdCache.hasCachedAd(
			loadedAd, adConfig, bidPrice
		)
	}

	/**
	 * Loads a rewarded interstitial ad.
	 */
	@Keep
	public fun loadAd() {
		loadedAd = loadedAd.validOrNull()
		val preCached = loadedAd

		// If already cached → notify immediately
		if (preCached != null) {
			// A loaded ad short-circuits the load. The listener receives the ad's eCpm when
			// AdCache.config.reportEcpm is set, and 0.0 otherwise.
			MainThreadRunner.runOnMainThread {
				listener?.onAdLoaded(
					if (AdCache.config.reportEcpm) preCached.crackleAd.eCpm else 0.0
				)
			}
			return
		}

		// SFP check
		if (BidFloorStore.hasRate(
				AdFormat.RI.name, bidPrice
			)
		) {
			MainThreadRunner.runOnMainThread {
				listener?.onAdFailedToLoad(AdErrors.noFill)
			}
			return
		}

		// Load config
		adConfig = AdCache.findAdUnitInfo(AdFormat.RI, adUnitId)
		val placementId = NoFillChecker.newRequestId()

		// The three wrapper objects built around this instance are passed in this order, ahead of
		// the config and listener.
		FullScreenAdCache.loadFullScreenAd(
			bidPrice,
			placementId,
			RewardedInterstitialLoadAndCacheRef(this),
			RewardedInterstitialLoadRef(this),
			RewardedResultSetter(this),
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
		listener = null
		rewardListener = null
		adUnitId = null
		loadedAd = null
		bidPrice = 0.0
	}

	@Keep
	public fun sendBidPrice(price: Double) {
		// Adds 0.01 to the given bid, so passing 2.00 stores 2.01 as bidPrice.
		this.bidPrice = price + 0.01
	}

	@Keep
	public fun sendLossNotice() {
		// With no arguments, this reports LostToHigherBid at price 0.0.
		sendLossNotice(BidLossReason.LostToHigherBid, 0.0)
	}

	@Keep
	public fun sendWinNotice() {
		// Unlike the loss path, a win notice sends the stored bidPrice and leaves the instance's
		// state as it is, apart from dropping an expired ad.
		loadedAd = loadedAd.validOrNull()
		BidNotifier.sendWinNotice(
			AdFormat.RI, adUnitId.orEmpty(), bidPrice, loadedAd
		)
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
		// After this call, bidPrice equals the floor exactly, and loadAd checks that value through
		// BidFloorStore.hasRate.
		BidFloorStore.addRate(
			AdFormat.RI.name,
			floorPrice
		)
		this.bidPrice = floorPrice
	}

	/**
	 * Shows the rewarded interstitial ad.
	 *
	 * @param activity The activity to show the ad on.
	 */
	@Keep
	public fun showAd(activity: Activity) {
		loadedAd = loadedAd.validOrNull()

		// The show handler and the show action both keep this instance, and the action also keeps
		// the activity.
		FullScreenAdCache.showFullScreenAd(
			activity,
			loadedAd,
			adConfig,
			bidPrice,
			listener,
			RewardedInterstitialLoadAndCacheRef(this),
			ShowRewardedInterstitialAdAction(activity, this)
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
		// The notice uses the given price, not bidPrice, together with the refreshed ad.
		BidNotifier.sendLossNotice(
			AdFormat.RI, adUnitId.orEmpty(), price, loadedAd
		)
		// Clearing state after the notice means the listeners must be set again before this
		// instance is reused.
		releaseInstance()
	}
}
