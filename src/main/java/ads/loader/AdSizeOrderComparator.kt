/*
 * Sorts ad formats by where their key appears in a given list of keys.
 */
package ads.loader

import tech.jalvalor.core_sdk.core.AdFormat

// Orders entries by the position of their key in [order]; keys missing from the list count as -1.
class AdSizeOrderComparator(private val order: List<String>) : Comparator<AdFormat> {
    /**
     * Example: with order [X, Y], a format keyed Y gets 1, X gets 0 and an unlisted key gets -1,
     * so unlisted formats sort ahead of every listed one. A key listed twice takes its first
     * position.
     */
    override fun compare(o1: AdFormat, o2: AdFormat): Int {
        val a = order.indexOfFirst { it == o1.name }
        val b = order.indexOfFirst { it == o2.name }
        return compareValues(a, b)
    }
}
