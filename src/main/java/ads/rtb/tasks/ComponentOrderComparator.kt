package ads.rtb.tasks

import java.util.Comparator
import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.CompanionAd

class ComponentOrderComparator(
    private val ranks: Ref.ObjectRef<Map<String, Int>>,
) : Comparator<CompanionAd> {
    override fun compare(a: CompanionAd, b: CompanionAd): Int {
        val rankA = ranks.element[a.creativeType] ?: Int.MAX_VALUE
        val rankB = ranks.element[b.creativeType] ?: Int.MAX_VALUE
        return compareValues(rankA, rankB)
    }
}
