/*
 * Handles one of several rewarded-format (R) requests that share an AtomicBoolean firstLoaded and
 * an AtomicInteger pendingCount. Success queues the spot with a payload list ending in true. If
 * mediation is on and the spot is unready, queuing is deferred through renderWhenReady. Whichever
 * listener first flips firstLoaded reports the price. Each failure, whether from the SDK or from a
 * failed readiness wait, decrements pendingCount, and the last failure reports an error only when
 * no sibling has loaded.
 */
package tech.jalvalor.fyber

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s6.ZZS6

class MultiSpotRequestListener(
    private val price: Double,
    private val spot: InneractiveAdSpot,
    private val context: Context,
    private val adapter: ZZS6,
    private val timeout: Int,
    private val adUnitId: String,
    private val firstLoaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val pendingCount: AtomicInteger,
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // Width and height are zero because this format carries no size.
        val ad = CrackleAd(price, 0, 0)
        // Only an unready spot under mediation takes the deferred path, and its timeout is passed
        // without the 230 default.
        if (AdMediationManager.isMediationEnabled() && !isSpotReady(spot)) {
            AdMediationManager.renderWhenReady(
                unifiedBody(adapter.getSdkVersion()),
                timeout,
                { isSpotReady(spot) },
                { t -> loadSpotAd(context, adapter, spot, adUnitId, ad, t) },
                { notifyIfAllFailed(pendingCount, firstLoaded, listener, adapter) },
                { notifyFirstLoaded(firstLoaded, listener, price) },
                { destroySpot(spot) }
            )
        } else {
            // The payload is a spot-then-true list. A non-positive timeout becomes 230.
            AdMediationManager.addAdToQueue(
                context.getApplicationContext(),
                adapter.getName(),
                AdFormat.R,
                listOf(spot, true),
                if (timeout > 0) timeout else 230,
                adUnitId,
                ad,
                ""
            )
            // Successes do not decrement pendingCount; only failures do, so the count tracks
            // requests that have not yet failed.
            if (firstLoaded.compareAndSet(false, true)) {
                listener.onAdLoaded(price)
            }
        }
    }

    override fun onInneractiveFailedAdRequest(inneractiveAdSpot: InneractiveAdSpot, inneractiveErrorCode: InneractiveErrorCode) {
        // The spot is destroyed even when a sibling has already loaded.
        spot.destroy()
        // Worked example with pendingCount starting at 2: the first failure brings it to 1 and
        // reports nothing. The second failure brings it to 0 and reports this error only if
        // firstLoaded is still false.
        if (pendingCount.decrementAndGet() == 0 && !firstLoaded.get()) {
            listener.onAdFailedToLoad(AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name))
        }
    }

    companion object {
        private fun unifiedBody(v: String) = "ssp=s6&core=1.2.0&sv=" + v + "&av=1.2.0.0"
        private fun loadSpotAd(context: Context, adapter: ZZS6, spot: InneractiveAdSpot, adUnitId: String, ad: CrackleAd, timeout: Int) {
            AdMediationManager.addAdToQueue(context.getApplicationContext(), adapter.getName(), AdFormat.R, listOf(spot, true), timeout, adUnitId, ad, "")
        }
        private fun notifyFirstLoaded(firstLoaded: AtomicBoolean, listener: CrackleAdListener, price: Double) {
            // The once-only guard is shared with the direct success path through the same
            // AtomicBoolean.
            if (firstLoaded.compareAndSet(false, true)) { listener.onAdLoaded(price) }
        }
        private fun notifyIfAllFailed(pendingCount: AtomicInteger, firstLoaded: AtomicBoolean, listener: CrackleAdListener, adapter: ZZS6) {
            // A failed readiness wait takes one step off the same countdown as an SDK failure.
            if (pendingCount.decrementAndGet() == 0 && !firstLoaded.get()) { listener.onAdFailedToLoad(adapter.getInternalErrorMsg()) }
        }
        private fun isSpotReady(spot: InneractiveAdSpot): Boolean = spot.isReady()
        private fun destroySpot(spot: InneractiveAdSpot) { spot.destroy() }
    }
}
