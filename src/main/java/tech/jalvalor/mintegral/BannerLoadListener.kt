package tech.jalvalor.mintegral

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import kh.ProgressUtils
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s5.ZZS5

/**
 * Wraps each loaded banner in a FrameLayout, queues it and reports clicks and impressions to
 * listener. Serves the banners of both Mintegral adapters (ZZS5 from a bid, ZZS12 without).
 */
class BannerLoadListener(
    private val view: MBBannerView,
    private val listener: CrackleAdViewAdListener,
    private val adUnitRef: Ref.ObjectRef<String>,
    private val context: Context,
    private val price: Double,
    private val size: BannerSize,
    private val adapter: SSP,
    private val adType: AdFormat,
    private val timeout: Int,
    private val unitId: String,
    private val onProgress: (Double) -> Unit,
    private val onImpression: () -> Unit
) : BannerAdListener {

    /**
     * Callback when the banner ad resource fails to load.
     * Releases the view and reports the error.
     */
    override fun onLoadFailed(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        // The view is released before the error is reported. The code is always 0 because this
        // callback carries none.
        view.release()
        listener.onAdFailedToLoad(AdsError(0, errorMsg.orEmpty()))
    }

    /**
     * Callback when the banner ad resource is successfully loaded.
     * Wraps the banner in a layout, queues it and notifies the listener.
     */
    override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
        // Tag the ad unit id with the load time
        adUnitRef.element = adUnitRef.element + "_" + System.currentTimeMillis()

        // The wrapper and the banner both get the BannerSize dp values converted to pixels, and
        // the banner is centred in the frame.
        val layout = FrameLayout(context)
        val params = FrameLayout.LayoutParams(
            ZZS5.instance.dpToPx(context, size.width.toFloat()),
            ZZS5.instance.dpToPx(context, size.height.toFloat()),
            Gravity.CENTER
        )
        layout.layoutParams = params
        layout.removeAllViews()

        view.layoutParams = ViewGroup.LayoutParams(
            ZZS5.instance.dpToPx(context, size.width.toFloat()),
            ZZS5.instance.dpToPx(context, size.height.toFloat())
        )
        layout.addView(view)

        val ad = CrackleAd(
            price = price,
            size = size.width,
            height = size.height
        )

        // oldAdUnit gets the tagged id, the same value onLogImpression later removes. The ref
        // grows on each load, e.g. "u" becomes "u_<t1>", then "u_<t1>_<t2>". A timeout of zero or
        // less becomes 55.
        AdMediationManager.addAdToQueue(
            context.applicationContext,
            adapter.name,
            adType,
            listOf(layout),
            if (timeout <= 0) 55 else timeout,
            unitId,
            ad,
            adUnitRef.element
        )

        ProgressUtils.report(price, 1000.0, onProgress)
        // Notified only after the layout is queued and progress is reported.
        listener.onAdLoaded(price)
    }

    /**
     * Callback when the banner ad is clicked.
     */
    override fun onClick(mBridgeIds: MBridgeIds?) {
        listener.onAdClicked()
    }

    /**
     * Callback when the banner ad impression is logged.
     * Removes the impressed ad and runs the impression callback.
     */
    override fun onLogImpression(mBridgeIds: MBridgeIds?) {
        // Removes by the current tagged id, so it targets the entry from the latest successful
        // load.
        AdMediationManager.removeImpressedAd(adUnitRef.element)
        onImpression.invoke()
    }

    override fun showFullScreen(mBridgeIds: MBridgeIds?) {}

    override fun closeFullScreen(mBridgeIds: MBridgeIds?) {}

    override fun onCloseBanner(mBridgeIds: MBridgeIds?) {}

    override fun onLeaveApp(mBridgeIds: MBridgeIds?) {}
}
