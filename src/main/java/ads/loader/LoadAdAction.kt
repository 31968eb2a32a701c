package ads.loader

import android.content.Context
import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.core.AdFormat
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Deferred format load. Each invoke takes a new request id, so two runs in the same millisecond
 * get different ids.
 */
internal class LoadAdAction(
    private val context: Context,
    private val placements: List<AdFormat>,
    private val adRequest: AdUnitInfo,
    private val listener: CrackleAdViewAdListener?,
    private val floorPrice: Double,
    private val onComplete: () -> Unit,
    private val priority: Int
) : () -> Unit {
    override fun invoke() {
        // The constructor's priority is passed as index. The loader's priority stays 0 and
        // autoShow stays false.
        CrackleAdLoader.loaderHelper.loadSspsForFormats(
            context, placements, adRequest, NoFillChecker.newRequestId(), listener,
            floorPrice, false, onComplete, 0, 0, AdConfig2(), false, AdErrors.internalError, priority
        )
    }
}
