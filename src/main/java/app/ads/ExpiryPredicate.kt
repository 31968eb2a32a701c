/*
 * True when the numeric argument is below timestamp minus ttl; e.g. with timestamp 1000 and ttl
 * 300, 699 passes and 700 fails.
 */
package app.ads

internal class ExpiryPredicate(private val timestamp: Long, private val ttl: Long) :
    (Any?) -> Boolean {
    override fun invoke(expiranceObject: Any?): Boolean {

        val expTime = (expiranceObject as Number).toLong()
        return expTime < timestamp - ttl
    }

}
