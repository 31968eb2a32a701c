/*
 * Callback for findCachedAds. When the unit's timeOutMs is nonzero, it sets resultHolder to
 * whether the match count is nonzero.
 */
package app.ads

import tech.jalvalor.core_sdk.core.AdUnitInfo
import kotlin.jvm.internal.Ref

internal class CacheCountUpdater(
    @JvmField val adUnitConfig: AdUnitInfo,
    @JvmField val resultHolder: Ref.BooleanRef,
) : Function2<Int, CachedAd?, Unit> {
    public override fun invoke(count: Int, ad: CachedAd?) {
        if (adUnitConfig.timeOutMs != 0) resultHolder.element = count != 0
    }
}
