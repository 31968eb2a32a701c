/*
 * Handles the result of a single ad request for format AO, with one listener and no shared
 * counters. A failure destroys the spot and passes the SDK error to the listener. A success either
 * queues the spot right away with a 230 default timeout and reports the price, or, when mediation
 * is on and the spot is unready, defers to renderWhenReady. The deferred path is given helper
 * callbacks to check readiness, queue with a supplied timeout, notify failure or success, and
 * destroy the spot.
 */
package tech.jalvalor.fyber

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s6.ZZS6

class SimpleSpotRequestListener(
    private val price: Double,
    private val spot: InneractiveAdSpot,
    private val context: Context,
    private val adapter: ZZS6,
    private val timeout: Int,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        // Destroys the spot held by this listener, not the callback argument.
        spot.destroy()
        // The error enum's ordinal and name become the AdsError code and message.
        listener.onAdFailedToLoad(AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name))
    }

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // Width and height are zero because no size is measured for this format.
        val ad = CrackleAd(price, 0, 0)
        // A spot that is already ready is queued at once even under mediation.
        if (AdMediationManager.isMediationEnabled() && !isSpotReady(spot)) {
            // The timeout is passed unchanged, so zero is not replaced with 230 on this path.
            AdMediationManager.renderWhenReady(
                unifiedBody(adapter.getSdkVersion()),
                timeout,
                { isSpotReady(spot) },
                { t -> loadSpotAd(context, adapter, spot, adUnitId, ad, t) },
                { notifyFailed(listener, adapter) },
                { notifyLoaded(listener, price) },
                { destroySpot(spot) }
            )
        } else {
            // The impression id is empty. A timeout of 0 becomes 230.
            AdMediationManager.addAdToQueue(
                context.getApplicationContext(),
                adapter.getName(),
                AdFormat.AO,
                spot,
                if (timeout > 0) timeout else 230,
                adUnitId,
                ad,
                ""
            )
            listener.onAdLoaded(price)
        }
    }

    companion object {
        private fun unifiedBody(version: String): String =
            "ssp=s6&core=1.2.0&sv=" + version + "&av=1.2.0.0"

        private fun loadSpotAd(
            context: Context,
            adapter: ZZS6,
            spot: InneractiveAdSpot,
            adUnitId: String,
            ad: CrackleAd,
            timeout: Int,
        ) {
            AdMediationManager.addAdToQueue(
                context.getApplicationContext(),
                adapter.getName(),
                AdFormat.AO,
                spot,
                timeout,
                adUnitId,
                ad,
                ""
            )
        }

        private fun notifyLoaded(listener: CrackleAdListener, price: Double) {
            listener.onAdLoaded(price)
        }

        private fun notifyFailed(listener: CrackleAdListener, adapter: ZZS6) {
            // Uses the adapter's internal error message because no SDK error code exists on the
            // deferred path.
            listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
        }

        private fun isSpotReady(spot: InneractiveAdSpot): Boolean = spot.isReady()

        private fun destroySpot(spot: InneractiveAdSpot) {
            spot.destroy()
        }
    }
}
