/*
 * Function object that returns a VAST tracker's value, usable wherever a (VastTracker) -> Any? is
 * expected.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.vast.VastTracker

object TrackerValueSelector : (VastTracker) -> String {
    override fun invoke(it: VastTracker) = it.value
}
