package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.vast.VastTracker

/**
 * Trackers whose key is absent from orderMap sort after all listed keys.
 */
class VastSortKeyMapper(
    private val orderMap: Map<Any?, Int>
) : (VastTracker) -> Int {
    override fun invoke(tracker: VastTracker): Int =
        orderMap[tracker.key] ?: Int.MAX_VALUE
}
