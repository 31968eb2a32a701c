/*
 * Wraps one app-open ad unit and holds a cached ad, a floor price and a listener for each
 * instance. loadAd reuses a still-valid cached ad, stops early when a stored floor rate applies,
 * and otherwise refreshes the unit config and passes a timestamp request id to FullScreenAdCache.
 * That cache calls back into requestAdWithId and stores the result through adSetter. showAd,
 * isReady and the win and loss notices first drop an expired cached ad with validOrNull. releaseInstance
 * clears all per-instance state, including the listener, so setListener must be called again
 * before reuse.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import ads.loader.AppOpenAdLoader
import ads.loader.AppOpenLoadAndCacheRef
import ads.loader.ShowAppOpenAdAction

import app.ads.AdCache
import app.ads.AdEventTracker
import app.ads.AdReturnTracker
import app.ads.BidFloorStore
import app.ads.BidNotifier
import app.ads.CachedAd
import app.ads.FullScreenAdCache
import app.ads.NoFillChecker
import app.ads.validOrNull

import java.util.concurrent.atomic.AtomicBoolean

import tech.jalvalor.core_sdk.BidLossReason
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.MainThreadRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class CrackleAppOpenAd @Keep constructor(internal val context: Context, private var adUnitId: String?) {
    companion object {
        @JvmField
        val adLoader = AppOpenAdLoader

        @JvmField
        val initialized = AtomicBoolean(false)

        private fun onSdkInitialized() {}

        private fun notifyLoadFailed(ad: CrackleAppOpenAd) {
            ad.adListener?.onAdFailedToLoad(AdErrors.noFill)
        }

        private fun notifyAdLoaded(ad: CrackleAppOpenAd, cached: CachedAd) {
            // The listener gets the ad's eCpm only when the config's reportEcpm is on, and gets
            // 0.0 otherwise.
            ad.adListener?.onAdLoaded(if (AdCache.config.reportEcpm) cached.crackleAd.eCpm else 0.0)
        }

        private fun notifyNoFillFailed(ad: CrackleAppOpenAd) {
            ad.adListener?.onAdFailedToLoad(AdErrors.noFill)
        }
    }

    internal var floorPrice = 0.0
    internal var loadedAd: CachedAd? = null
    internal var adListener: CrackleAdListener? = null
    /**
     * This is set in init and looked up again on each loadAd, so later config changes apply to new
     * loads.
     */
    internal var adConfig: AdUnitInfo

    @Keep
    fun showAd(activity: Activity) {
        // ShowAppOpenAdAction shows the ad FullScreenAdCache finds through its SSP.
        loadedAd = loadedAd.validOrNull()
        FullScreenAdCache.showFullScreenAd(
            activity = activity,
            currentCachedAd = loadedAd,
            adUnitInfo = adConfig,
            floorPrice = floorPrice,
            listener = adListener,
            loadAndCacheAd = { loadAd() },
            function = ShowAppOpenAdAction(activity, this)
        )
    }

    init {
        CrackleSdk.initialize(context, ::onSdkInitialized)
        adConfig = AdCache.findAdUnitInfo(AdFormat.AO, adUnitId)
    }

    internal fun requestAdWithId(requestId: String) {
        // When NoFillChecker flags this request id, the loader is skipped and no fill is reported
        // on the main thread, unless AdReturnTracker already marks the request as returned.
        if (NoFillChecker.trackAdRequest(requestId)) {
            if (AdReturnTracker.tryMarkAdReturned(requestId))
                return
            MainThreadRunner.runOnMainThread { notifyNoFillFailed(this) }
        } else {
            // When the load ends the cache is looked at again (as the rewarded ad does): a loaded
            // ad is handed over there, else this method runs again and NoFillChecker ends it.
            adLoader.loadAd(
                context = context,
                adUnitInfo = adConfig,
                adRequestId = requestId,
                listener = adListener,
                price = floorPrice,
                isCacheLoad = true,
                onAdLoadCompleted = { FullScreenAdCache.loadFullScreenAd(floorPrice, requestId, AppOpenLoadAndCacheRef(this), { id -> requestAdWithId(id) }, { ad -> loadedAd = ad }, adConfig, adListener) }
            )
        }
    }

    @Keep
    fun isReady(): Boolean {
        loadedAd = loadedAd.validOrNull()
        return FullScreenAdCache.hasCachedAd(loadedAd, adConfig, floorPrice)
    }

    @Keep
    fun loadAd() {
        loadedAd = loadedAd.validOrNull()
        // Returning here reports the cached ad without starting a new request.
        loadedAd?.let { cached -> return MainThreadRunner.runOnMainThread { notifyAdLoaded(this, cached) } }
        // If BidFloorStore holds a rate for this format at the current floor, loading fails with
        // noFill and sends no request.
        if (BidFloorStore.hasRate(AdFormat.AO.name, floorPrice)) return MainThreadRunner.runOnMainThread { notifyLoadFailed(this) }
        adConfig = AdCache.findAdUnitInfo(AdFormat.AO, adUnitId)
        val requestId = NoFillChecker.newRequestId()
        FullScreenAdCache.loadFullScreenAd(
            floorPrice = floorPrice,
            adRequestId = requestId,
            loadAndCacheAd = AppOpenLoadAndCacheRef(this),
            loadAndReturnAd = { id -> requestAdWithId(id) },
            function = { ad -> loadedAd = ad },
            adUnitInfo = adConfig,
            listener = adListener
        )
        AdEventTracker.trackLoadRequest(adConfig.adUnitId)
    }

    @Keep
    fun setListener(listener: CrackleAdListener) {
        adListener = listener
    }

    @Keep
    fun sendLossNotice() = sendLossNotice(BidLossReason.LostToHigherBid)

    @Keep
    fun sendLossNotice(lossReason : BidLossReason) = sendLossNotice(lossReason, 0.0)

    @Keep
    fun sendLossNotice(price: Double) = sendLossNotice(BidLossReason.LostToHigherBid, price)

    @Keep
    fun sendLossNotice(lossReason : BidLossReason, price: Double) {
        loadedAd = loadedAd.validOrNull()
        BidNotifier.sendLossNotice(AdFormat.AO, adUnitId ?: "", price, loadedAd)
        // This clears adUnitId, so later loads look up the config with a null id.
        releaseInstance()
    }

    @Keep
    fun sendBidPrice(price: Double) {
        // The floor is set just above the given bid, so a bid of 2.50 gives a floor of 2.51.
        floorPrice = price + 0.01
    }

    @Keep
    fun sfp(price: Double) {
        BidFloorStore.addRate(AdFormat.AO.name, price)
        floorPrice = price
    }

    @Keep
    fun sendWinNotice() {
        loadedAd = loadedAd.validOrNull()
        BidNotifier.sendWinNotice(AdFormat.AO, adUnitId ?: "", floorPrice, loadedAd)
    }

    @Keep
    fun releaseInstance() {
        adUnitId = null
        loadedAd = null
        adListener = null
        floorPrice = 0.0
    }

    /**
     * This passes a null ad unit id to findAdUnitInfo and the notices.
     */
    @Keep
    constructor(context: Context) : this(context, null)
}
