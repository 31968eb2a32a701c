package app.ads

import df.o_2

/**
 * Keeps an entry only when o_2.v gives a non-null value for its key that is at most max. A key
 * that is not a String throws.
 */
class MaxLongKeyFilter(private val max: Long) : Function1<Map.Entry<*, *>, Boolean> {
    override fun invoke(entry: Map.Entry<*, *>): Boolean {
        val str = entry.key as String
        val v = o_2.v(str)
        return v != null && v.toLong() <= max
    }
}
