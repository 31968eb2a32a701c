package tech.jalvalor.mintegral

import android.content.Context
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener
import kh.ProgressUtils
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s5.ZZS12

class NativeLoadListener(
    private val listener: CrackleAdViewAdListener,
    private val handler: MBNativeHandler,
    private val adUnitRef: Ref.ObjectRef<String>,
    private val price: Double,
    private val context: Context,
    private val adapter: ZZS12,
    private val adType: AdFormat,
    private val timeout: Int,
    private val unitId: String,
    private val onProgress: (Double) -> Unit,
    private val onImpression: () -> Unit
) : NativeListener.NativeAdListener {
    /**
     * Releases the handler before reporting. The code is always 0 because this callback carries
     * none.
     */
    override fun onAdLoadError(errorMsg: String?) {
        handler.release()
        listener.onAdFailedToLoad(AdsError(0, errorMsg.orEmpty()))
    }

    /**
     * Called when native ad loads successfully.
     * Converts the first campaign, queues it and notifies the listener.
     */
    override fun onAdLoaded(list: List<Campaign>?, type: Int) {
        // A null or empty list is reported to the listener as a failed load.
        if (!list.isNullOrEmpty()) {
            // Tag the ad unit id with the load time
            adUnitRef.element = adUnitRef.element + "_" + System.currentTimeMillis()

            val ad = CrackleAd(price = price, size = 0, height = 0)
            // Only the first campaign is converted; the others are ignored.
            val ad1 = adapter.convertToCrackleNativeAd(list.first(), handler, context)

            // The tagged id goes in as oldAdUnit and matches what onLoggingImpression removes. A
            // timeout of zero or less becomes 55.
            AdMediationManager.addAdToQueue(
                context.applicationContext,
                adapter.name,
                adType,
                ad1,
                if (timeout <= 0) 55 else timeout,
                unitId,
                ad,
                adUnitRef.element
            )

            ProgressUtils.report(price, 1000.0, onProgress)
            listener.onAdLoaded(price)
        } else {
            listener.onAdFailedToLoad(adapter.getInternalErrorMsg())
        }
    }

    /**
     * Callback for native ad click event.
     */
    override fun onAdClick(campaign: Campaign?) {
        listener.onAdClicked()
    }

    /**
     * Callback when ad impression is logged.
     * Removes the impressed ad and runs the impression callback.
     */
    override fun onLoggingImpression(type: Int) {
        // Uses the tag set by the latest successful load.
        AdMediationManager.removeImpressedAd(adUnitRef.element)
        onImpression.invoke()
    }

    override fun onAdFramesLoaded(frames: List<Frame>?) {}
}
