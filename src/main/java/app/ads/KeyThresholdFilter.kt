/*
 * Compares the numeric value of each map key against a fixed threshold.
 */
package app.ads

/**
 * Predicate: matches map entries whose String key parses to a long <= threshold.
 */
class KeyThresholdFilter(
    private val threshold: Long
) : Function1<kotlin.collections.Map.Entry<*, *>, kotlin.Boolean> {

    override fun invoke(p0: kotlin.collections.Map.Entry<*, *>): kotlin.Boolean {
        // A non-String key makes this cast throw, and a key like "12a" parses to null and yields
        // false.
        val key = p0.key as kotlin.String
        val numeric = key.toLongOrNull()
        return numeric != null && numeric.toLong() <= threshold
    }
}
