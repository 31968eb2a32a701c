/*
 * Function object that returns a tracker's value field unchanged.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.vast.VastTracker

object VastFieldSelector2 : (VastTracker) -> Any? {
    override fun invoke(tracker: VastTracker): Any? = tracker.value
}
