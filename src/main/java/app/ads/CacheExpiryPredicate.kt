/*
 * Reports whether a timestamp is older than now minus ttl.
 */
package app.ads

class CacheExpiryPredicate(
    val now: Long,
    val ttl: Long
) : (Number) -> Boolean {
    override fun invoke(number: Number): Boolean {
        return number.toLong() < now - ttl
    }
}
