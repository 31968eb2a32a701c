/*
 * Turns Mintegral splash load callbacks into queued app-open ads (AdFormat.AO) and
 * CrackleAdListener events. On success it either queues the handler at once or, when mediation is
 * on and the handler isn't ready, defers through AdMediationManager.renderWhenReady. Failure
 * resets ZZS12's shared app-open flag and forwards the SDK's error code.
 */
package tech.jalvalor.mintegral

import android.content.Context
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import kh.ProgressUtils
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.s5.ZZS12

class SplashLoadListener(
    private val price: Double,
    private val handler: MBSplashHandler,
    private val context: Context,
    private val adapter: ZZS12,
    private val timeout: Int,
    private val unitId: String,
    private val onProgress: (Double) -> Unit,
    private val listener: CrackleAdListener,
) : MBSplashLoadListener {
    /**
     * The SDK's error code is kept in AdsError rather than replaced with 0; a null message becomes
     * an empty string.
     */
    override fun onLoadFailed(ids: MBridgeIds?, errorMsg: String?, code: Int) {
        ZZS12.isAppOpenAdCalled.set(false)
        listener.onAdFailedToLoad(AdsError(code, errorMsg.orEmpty()))
    }

    override fun onLoadSuccessed(ids: MBridgeIds?, type: Int) {
        val ad = CrackleAd(price = price, size = 0, height = 0)

        // Deferred only when mediation is enabled and the handler is not ready; handler::isReady
        // is the readiness check renderWhenReady receives.
        if (AdMediationManager.isMediationEnabled() && !handler.isReady) {
            // The final callback is empty, so no cache is cleared for splash.
            AdMediationManager.renderWhenReady(
                "ssp=s5&core=1.2.0&sv=${adapter.sdkVersion}&av=1.2.0.0",
                timeout,
                handler::isReady,
                { adUnitIndex ->
                    ProgressUtils.report(price, 1000.0, onProgress)
                    AdMediationManager.addAdToQueue(
                        context.applicationContext,
                        adapter.name,
                        AdFormat.AO,
                        handler,
                        adUnitIndex,
                        unitId,
                        ad,
                        "",
                    )
                },
                { listener.onAdFailedToLoad(adapter.getInternalErrorMsg()) },
                { listener.onAdLoaded(price) },
                {},
            )
        } else {
            // A non-positive timeout falls back to 230; e.g. 0 queues with 230.
            AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                AdFormat.AO,
                handler,
                if (timeout <= 0) 230 else timeout,
                unitId,
                ad,
                "",
            )
            // Progress is reported after queueing and before onAdLoaded.
            ProgressUtils.report(price, 1000.0, onProgress)
            listener.onAdLoaded(price)
        }
    }

    override fun isSupportZoomOut(ids: MBridgeIds?, supported: Boolean) {}
}
