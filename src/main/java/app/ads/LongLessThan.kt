/*
 * Tests whether a Long is below thresholdMillis. A null input throws NullPointerException.
 */
package app.ads

internal class LongLessThan(@JvmField val thresholdMillis: Long) : Function1<Long?, Boolean> {
    public override fun invoke(it: Long?): Boolean = it!! < thresholdMillis
}
