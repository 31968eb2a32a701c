/*
 * Gives a tracker its creativeType rank, or Int.MAX_VALUE when unranked, as a sort key.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.vast.VastTracker

class PriorityLookup(
    private val ranksHolder: Map<String, Int>,
) : (VastTracker) -> Int {
    override fun invoke(tracker: VastTracker): Int = ranksHolder[tracker.creativeType] ?: Int.MAX_VALUE
}
