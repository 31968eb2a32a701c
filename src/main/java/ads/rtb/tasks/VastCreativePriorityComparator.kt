package ads.rtb.tasks

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.CompanionAd

// Orders by the priority looked up for each size; unknown sizes go last
class VastCreativePriorityComparator(val priorities: Ref.ObjectRef<Map<Pair<Int, Int>, Int>>) :
    Comparator<CompanionAd> {
    override fun compare(o1: CompanionAd, o2: CompanionAd): Int {
        // The map is read through the ref on every call; compareValues avoids overflow when a
        // priority is MAX_VALUE.
        val firstPriority = priorities.element[o1.size] ?: Int.MAX_VALUE
        val lastAbsolutePriority = priorities.element[o2.size] ?: Int.MAX_VALUE
        return compareValues(firstPriority, lastAbsolutePriority)
    }
}
