/*
 * Forwards banner view events from the Inneractive SDK to the mediation layer. A priced impression
 * passes its pricing value to onImpression, and a plain impression removes the ad under the
 * current impression id from AdMediationManager before calling onImpressionShown. Clicks go to the
 * listener. Display errors are reported through SdkVersionReporter with a query-style string. The
 * impression id is read from a mutable Ref each time, so it always reflects the last value written
 * to that Ref.
 */
package tech.jalvalor.fyber

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import kotlin.jvm.internal.Ref
import reporting.SdkVersionReporter
import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.s6.ZZS6

class AdViewEventListener(
    private val onImpression: (Double) -> Unit,
    private val impressionIdRef: Ref.ObjectRef<String>,
    private val onImpressionShown: () -> Unit,
    private val listener: CrackleAdViewAdListener,
    private val adapter: ZZS6,
) : InneractiveAdViewEventsListenerWithImpressionData {
    override fun onAdImpression(spot: InneractiveAdSpot, impressionData: ImpressionData?) {
        // Null impression data or a null pricing object yields 0.0, so onImpression still fires,
        // with a zero price.
        onImpression(impressionData?.getPricing()?.getValue() ?: 0.0)
    }
    override fun onAdImpression(adSpot: InneractiveAdSpot) {
        // The Ref's element is read when the event arrives, not at construction, so a suffix
        // written to the Ref after loading is the id that gets removed.
        AdMediationManager.removeImpressedAd(impressionIdRef.element)
        onImpressionShown()
    }
    override fun onAdClicked(adSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }
    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}
    override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}
    override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
        // The SDK's localized error text is tagged with a bannerAdDisplayError prefix. The builder
        // stops at "sv=", and the "&av=" part is passed to report as a separate argument.
        val message = "bannerAdDisplayError=" + error.getLocalizedMessage()
        val builder = StringBuilder("ssp=s6&core=1.2.0&sv=")
        SdkVersionReporter.report(adapter, builder, "&av=1.2.0.0", AdMediationManager, message)
    }
    override fun onAdExpanded(spot: InneractiveAdSpot) {}
    override fun onAdCollapsed(spot: InneractiveAdSpot) {}
    override fun onAdResized(spot: InneractiveAdSpot) {}
}
