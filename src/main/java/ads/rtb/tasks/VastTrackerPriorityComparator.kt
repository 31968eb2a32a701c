package ads.rtb.tasks

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.MediaFile

/**
 * Orders media files by size priority, lowest value first; sizes missing from the map sort last.
 */
class VastTrackerPriorityComparator(val priorities: Ref.ObjectRef<Map<Pair<Int, Int>, Int>>) :
    Comparator<MediaFile> {
    override fun compare(o1: MediaFile, o2: MediaFile): Int {
        val firstPriority = priorities.element[o1.size] ?: Int.MAX_VALUE
        val lastAbsolutePriority = priorities.element[o2.size] ?: Int.MAX_VALUE
        return compareValues(firstPriority, lastAbsolutePriority)
    }
}
