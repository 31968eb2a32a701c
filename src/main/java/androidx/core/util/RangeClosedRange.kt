/*
 * Exposes an android.util.Range as a Kotlin ClosedRange, with both bounds included.
 */
package androidx.core.util

import android.util.Range

internal class RangeClosedRange constructor (val range: Range<Comparable<Any>>) : ClosedRange<Comparable<Any>> {
    override val endInclusive: Comparable<Any>
        get() = range.upper

    override val start: Comparable<Any>
        get() = range.lower
}
