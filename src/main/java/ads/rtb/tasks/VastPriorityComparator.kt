package ads.rtb.tasks

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.CompanionAd

// Orders by the priority mapped to each key; keys missing from the map sort last.
class VastPriorityComparator(
    private val priorityMapRef: Ref.ObjectRef<Map<Any?, Int>>
) : Comparator<CompanionAd> {

    /**
     * The map is read through the Ref at each comparison, so a reassigned map applies to later
     * sorts.
     */
    override fun compare(o1: CompanionAd, o2: CompanionAd): Int {
        val p1 = priorityMapRef.element[o1.key] ?: Int.MAX_VALUE
        val p2 = priorityMapRef.element[o2.key] ?: Int.MAX_VALUE
        // With {a: 0, b: 2}, a sorts before b, and unmapped keys tie with each other last.
        val result = compareValues(p1, p2)
        return result
    }
}
