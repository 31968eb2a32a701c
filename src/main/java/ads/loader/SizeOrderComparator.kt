/*
 * Orders ad formats by the position where each name first appears in a list.
 */
package ads.loader

import tech.jalvalor.core_sdk.core.AdFormat

/**
 * Compares ad formats by their position in the given order list.
 */
internal class SizeOrderComparator(private val order: List<String>) : Comparator<AdFormat> {
    /**
     * A name missing from the list gets index -1 and sorts first. With order ["A","B"], an
     * unlisted name comes before A, and two unlisted names compare equal.
     */
    override fun compare(a: AdFormat, b: AdFormat): Int {
        var index = order.indexOfFirst { it == a.name }
        var index2 = order.indexOfFirst { it == b.name }
        return compareValues(index, index2)
    }
}
