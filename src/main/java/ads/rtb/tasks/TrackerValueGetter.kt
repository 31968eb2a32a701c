/*
 * Function object that returns a VAST tracker's value, behaving the same as TrackerValueSelector.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.vast.VastTracker

object TrackerValueGetter : (VastTracker) -> Any? {
    override fun invoke(it: VastTracker) = it.value
}
