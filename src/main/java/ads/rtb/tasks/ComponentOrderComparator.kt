/*
 * Sorts companion ads by the rank of their creativeType in ranks; types missing from the map get
 * Int.MAX_VALUE and so sort after every ranked type.
 */
package ads.rtb.tasks

import java.util.Comparator
import tech.jalvalor.cracklertbsdk.vast.CompanionAd

class ComponentOrderComparator(
    private val ranks: Map<String, Int>,
) : Comparator<CompanionAd> {
    override fun compare(a: CompanionAd, b: CompanionAd): Int {
        val rankA = ranks[a.creativeType] ?: Int.MAX_VALUE
        val rankB = ranks[b.creativeType] ?: Int.MAX_VALUE
        return compareValues(rankA, rankB)
    }
}
