package ads.loader

import tech.jalvalor.core_sdk.core.AdFormat

/**
 * With an empty order every format gets -1 and compares equal. A duplicated name counts at its
 * first position.
 */
class SspPriorityComparator(
    private val order: List<String>
) : Comparator<AdFormat> {
    // Orders by position in the list; entries not in it get -1 and come first.
    override fun compare(o1: AdFormat, o2: AdFormat): Int {
        val index1 = order.indexOfFirst { it == o1.name }
        val index2 = order.indexOfFirst { it == o2.name }
        return index1.compareTo(index2)
    }
}
