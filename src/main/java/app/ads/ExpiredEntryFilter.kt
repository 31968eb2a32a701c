/*
 * Matches entries whose key parses to a Long at or below thresholdMillis. Null or non-numeric keys
 * never match.
 */
package app.ads

internal class ExpiredEntryFilter(@JvmField val thresholdMillis: Long) : Function1<Map.Entry<String?, Any?>, Boolean> {
    public override fun invoke(entry: Map.Entry<String?, Any?>): Boolean {
        val key = entry.key
        return key?.toLongOrNull().let { value -> if (value != null) value <= thresholdMillis else false }
    }
}
