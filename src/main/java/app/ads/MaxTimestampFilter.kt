/*
 * Tests map entries, keeping those whose key parses as a Long no greater than maxTimestamp.
 */
package app.ads

class MaxTimestampFilter(private val maxTimestamp: Long) : (MutableMap.MutableEntry<String, *>) -> Boolean {
    override fun invoke(entry: MutableMap.MutableEntry<String, *>): Boolean {
        // A non-numeric key such as "abc" is rejected.
        val keyLong = entry.key.toLongOrNull() ?: return false
        return keyLong <= maxTimestamp
    }
}
