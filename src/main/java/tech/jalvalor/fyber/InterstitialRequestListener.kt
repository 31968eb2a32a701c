/*
 * Handles the result of an interstitial ad request and hands the spot to AdMediationManager as
 * format I. When mediation is enabled and the spot is not yet ready, the companion helpers are
 * passed to renderWhenReady as callbacks: a readiness check, a queuing action that receives a
 * timeout, failure and success notifiers, and a destroy action. Otherwise the spot is queued
 * immediately and the price is reported. A failed request destroys the spot and reports the SDK
 * error code.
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

class InterstitialRequestListener(
    private val price: Double,
    private val spot: InneractiveAdSpot,
    private val context: Context,
    private val adapter: ZZS6,
    private val timeout: Int,
    private val adUnitId: String,
    private val listener: CrackleAdListener,
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // Width and height are zero because no size is measured for this format.
        val ad = CrackleAd(price, 0, 0)
        // A spot that is already ready skips renderWhenReady even when mediation is enabled.
        if (AdMediationManager.isMediationEnabled() && !isSpotReady(spot)) {
            // The raw timeout is passed here, unlike the other branch, which replaces non-positive
            // values with 230.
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
            // The impression id is empty. A timeout of 0 or -1 becomes 230, and 30 stays 30.
            AdMediationManager.addAdToQueue(
                context.getApplicationContext(),
                adapter.getName(),
                AdFormat.I,
                spot,
                if (timeout > 0) timeout else 230,
                adUnitId,
                ad,
                ""
            )
            listener.onAdLoaded(price)
        }
    }

    override fun onInneractiveFailedAdRequest(inneractiveAdSpot: InneractiveAdSpot, inneractiveErrorCode: InneractiveErrorCode) {
        // The error enum maps to an AdsError using its ordinal and name.
        spot.destroy()
        listener.onAdFailedToLoad(AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name))
    }

    companion object {
        private fun unifiedBody(v: String) = "ssp=s6&core=1.2.0&sv=" + v + "&av=1.2.0.0"
        private fun loadSpotAd(context: Context, adapter: ZZS6, spot: InneractiveAdSpot, adUnitId: String, ad: CrackleAd, timeout: Int) {
            AdMediationManager.addAdToQueue(context.getApplicationContext(), adapter.getName(), AdFormat.I, spot, timeout, adUnitId, ad, "")
        }
        private fun notifyLoaded(listener: CrackleAdListener, price: Double) {
            listener.onAdLoaded(price)
        }
        private fun notifyFailed(listener: CrackleAdListener, adapter: ZZS6) {
            // Uses the adapter's internal error message because no InneractiveErrorCode exists on
            // this path.
            listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
        }
        private fun isSpotReady(spot: InneractiveAdSpot): Boolean = spot.isReady()
        private fun destroySpot(spot: InneractiveAdSpot) { spot.destroy() }
    }
}
