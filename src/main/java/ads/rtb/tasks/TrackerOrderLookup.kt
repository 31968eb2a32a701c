/*
 * Sort key for VAST trackers: it returns the rank of a tracker's type in the map held by the ref,
 * and reads the map on every call so later changes to the ref apply.
 */
package ads.rtb.tasks

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.VastTracker

class TrackerOrderLookup(private val mapRef: Ref.ObjectRef<*>) : (VastTracker) -> Int {
    // Types missing from the order map sort last
    override fun invoke(it: VastTracker): Int = (mapRef.element as Map<*, *>)[it.type] as Int? ?: Int.MAX_VALUE
}
