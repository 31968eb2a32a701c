/*
 * Looks up a tracker's key in the shared priority map at each call; missing keys give
 * Int.MAX_VALUE.
 */
package ads.rtb.tasks

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.VastTracker

class VastPriorityMapper(
    private val priorityMapRef: Ref.ObjectRef<Map<Any?, Int>>
) : (VastTracker) -> Int {

    override fun invoke(tracker: VastTracker): Int =
        priorityMapRef.element[tracker.key] ?: Int.MAX_VALUE
}
