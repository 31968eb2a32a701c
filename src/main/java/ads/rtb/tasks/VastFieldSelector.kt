package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.vast.VastTracker

/**
 * Selector that maps a tracker to its value.
 */
object VastFieldSelector : (VastTracker) -> Any? {
    override fun invoke(tracker: VastTracker): Any? = tracker.value
}
