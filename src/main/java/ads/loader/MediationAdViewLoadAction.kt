package ads.loader

import android.content.Context
import app.ads.SspFloorPrice
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Deferred mediation view load. It never auto-shows, and each run gets a fresh false flag and a
 * millisecond-time unit id.
 */
internal class MediationAdViewLoadAction(
    private val context: Context,
    private val placements: List<SspFloorPrice>,
    private val adRequest: AdUnitInfo,
    private val listener: CrackleAdViewAdListener,
    private val floorPrice: Double,
    private val onReady: () -> Unit,
    private val onFailed: () -> Unit,
    private val priority: Int
) : () -> Unit {
    override fun invoke() {
        // Priority goes to index. The loader's own priority, retry count and failure state all
        // start from zero.
        CrackleMediationAdView.adLoader.loadSspsForRequest(
            context = context,
            allPlacements = placements,
            adRequest = adRequest,
            adUnitId = System.currentTimeMillis().toString(),
            listener = listener,
            floorPrice = floorPrice,
            autoShow = false,
            initializedCache = AtomicBoolean(false),
            onReady = onReady,
            onFailed = onFailed,
            priority = 0,
            retryCount = 0,
            adConfig = AdConfig2(),
            hasFailedBefore = false,
            parentError = AdErrors.internalError,
            index = priority
        )
    }
}
