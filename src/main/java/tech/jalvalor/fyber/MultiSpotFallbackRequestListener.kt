/*
 * Handles one of several rewarded-format (R) requests that share the firstLoaded flag and the
 * pendingCount counter. firstLoaded lets only the first success among listeners holding the same
 * AtomicBoolean call onAdLoaded. pendingCount is decremented on each failure, including a failed
 * renderWhenReady, and failure is reported only when it reaches zero with nothing loaded. The spot
 * is queued with a payload list ending in false. Readiness gating through renderWhenReady follows
 * the same pattern as the single-spot listeners.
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

class MultiSpotFallbackRequestListener(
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
        // Unready spots under mediation wait through renderWhenReady, which receives the timeout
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
            // The payload flag is false here, whereas MultiSpotRequestListener passes true; apart
            // from that flag, the two classes behave the same.
            AdMediationManager.addAdToQueue(
                context.getApplicationContext(),
                adapter.getName(),
                AdFormat.R,
                listOf(spot, false),
                if (timeout > 0) timeout else 230,
                adUnitId,
                ad,
                ""
            )
            // compareAndSet guarantees that only one listener sharing this flag calls onAdLoaded,
            // even when successes arrive on different threads.
            if (firstLoaded.compareAndSet(false, true)) {
                listener.onAdLoaded(price)
            }
        }
    }

    override fun onInneractiveFailedAdRequest(inneractiveAdSpot: InneractiveAdSpot, inneractiveErrorCode: InneractiveErrorCode) {
        // The spot is destroyed even if another listener has already succeeded.
        spot.destroy()
        // Worked example with pendingCount starting at 3 and no success: two failures leave it at
        // 1 and report nothing. The third failure reaches 0 with firstLoaded false and reports
        // this error. If any success set firstLoaded first, no failure is reported at all.
        if (pendingCount.decrementAndGet() == 0 && !firstLoaded.get()) {
            listener.onAdFailedToLoad(AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name))
        }
    }

    companion object {
        private fun unifiedBody(v: String) = "ssp=s6&core=1.2.0&sv=" + v + "&av=1.2.0.0"
        private fun loadSpotAd(context: Context, adapter: ZZS6, spot: InneractiveAdSpot, adUnitId: String, ad: CrackleAd, timeout: Int) {
            AdMediationManager.addAdToQueue(context.getApplicationContext(), adapter.getName(), AdFormat.R, listOf(spot, false), timeout, adUnitId, ad, "")
        }
        private fun notifyFirstLoaded(firstLoaded: AtomicBoolean, listener: CrackleAdListener, price: Double) {
            // This is the same once-only guard as the direct success path, so a late readiness
            // success after an earlier load stays silent.
            if (firstLoaded.compareAndSet(false, true)) { listener.onAdLoaded(price) }
        }
        private fun notifyIfAllFailed(pendingCount: AtomicInteger, firstLoaded: AtomicBoolean, listener: CrackleAdListener, adapter: ZZS6) {
            // This counts down the shared pending total just as an SDK failure does. A failure
            // here counts against the same total.
            if (pendingCount.decrementAndGet() == 0 && !firstLoaded.get()) { listener.onAdFailedToLoad(adapter.getInternalErrorMsg()) }
        }
        private fun isSpotReady(spot: InneractiveAdSpot): Boolean = spot.isReady()
        private fun destroySpot(spot: InneractiveAdSpot) { spot.destroy() }
    }
}
