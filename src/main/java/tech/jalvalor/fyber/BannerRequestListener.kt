/*
 * Handles the outcome of a banner ad request. On success it makes the shared impression id unique
 * and binds the ad to a centered, wrap-content FrameLayout. It then measures the ad in dp, queues
 * the container and spot with AdMediationManager under that id, and reports the price as loaded.
 * On failure it destroys the spot and reports the SDK error code. Because the impression id lives
 * in a Ref, any other holder of the same Ref sees the suffixed id.
 */
package tech.jalvalor.fyber

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s6.ZZS6

class BannerRequestListener(
    private val impressionIdRef: Ref.ObjectRef<String>,
    private val context: Context,
    private val controller: InneractiveAdViewUnitController,
    private val price: Double,
    private val adapter: ZZS6,
    private val adFormat: AdFormat,
    private val spot: InneractiveAdSpot,
    private val timeout: Int,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener,
) : InneractiveAdSpot.RequestListener {

    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // Appends an underscore and the current epoch millis, so "abc" becomes "abc_" plus the
        // millis. A second success appends again to the already suffixed value.
        impressionIdRef.element = impressionIdRef.element + "_" + System.currentTimeMillis()
        val container = FrameLayout(context)
        container.setLayoutParams(
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        // The view is bound before the content size is read below, so the width and height come
        // from a controller that already has a view.
        controller.bindView(container)
        // Pixel sizes are converted to dp and then truncated by toInt, so 2.7 dp becomes 2.
        val ad = CrackleAd(
            price,
            adapter.pxToDp(context, controller.getAdContentWidth()).toInt(),
            adapter.pxToDp(context, controller.getAdContentHeight()).toInt()
        )
        // The payload is a two-element list with the container first and the spot second. A
        // timeout of zero or less falls back to 55, while 30 stays 30.
        AdMediationManager.addAdToQueue(
            context.getApplicationContext(),
            adapter.getName(),
            adFormat,
            listOf(container, spot),
            if (timeout > 0) timeout else 55,
            adUnitId,
            ad,
            impressionIdRef.element
        )
        // Loaded is signalled only after queuing, so the ad is already in the manager when the
        // listener hears about it.
        listener.onAdLoaded(price)
    }

    override fun onInneractiveFailedAdRequest(inneractiveAdSpot: InneractiveAdSpot, inneractiveErrorCode: InneractiveErrorCode) {
        // Destroys the spot held by this listener rather than the callback argument. The error
        // enum becomes an AdsError, with its ordinal as the code and its name as the message.
        spot.destroy()
        listener.onAdFailedToLoad(AdsError(inneractiveErrorCode.ordinal, inneractiveErrorCode.name))
    }
}
