package ads.loader

import android.content.Context
import app.ads.SspFloorPrice
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Deferred ad view load over all placements. Unlike the mediation variant, it reuses the caller's
 * unit id and loaded flag.
 */
internal class AdViewLoadAction(
    private val context: Context,
    private val placements: List<SspFloorPrice>,
    private val adRequest: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener,
    private val floorPrice: Double,
    private val autoShow: Boolean,
    private val loaded: AtomicBoolean,
    private val onReady: () -> Unit,
    private val onFailed: () -> Unit,
    private val priority: Int
) : () -> Unit {
    override fun invoke() {
        // Priority is forwarded as index. Priority and retryCount start at 0, with a fresh
        // AdConfig2 and no prior failure.
        CrackleAdView.adLoader.loadSspsForRequest(
            context = context,
            allPlacements = placements,
            adRequest = adRequest,
            adUnitId = adUnitId,
            listener = listener,
            floorPrice = floorPrice,
            autoShow = autoShow,
            initializedCache = loaded,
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
