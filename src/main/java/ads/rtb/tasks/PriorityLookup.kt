package ads.rtb.tasks

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.VastTracker

class PriorityLookup(
    private val ranksHolder: Ref.ObjectRef<Map<String, Int>>,
) : (VastTracker) -> Int {
    override fun invoke(tracker: VastTracker): Int = ranksHolder.element[tracker.creativeType] ?: Int.MAX_VALUE
}
