package app.ads

/**
 * Keeps an entry only when its key parses as a Long (toLongOrNull) that is at most max. A key
 * that is not a String throws.
 */
class MaxLongKeyFilter(private val max: Long) : Function1<Map.Entry<*, *>, Boolean> {
    override fun invoke(entry: Map.Entry<*, *>): Boolean {
        val str = entry.key as String
        val v = str.toLongOrNull()
        return v != null && v.toLong() <= max
    }
}
