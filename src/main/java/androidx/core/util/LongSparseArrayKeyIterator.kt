/*
 * Iterates a LongSparseArray's keys by index, yielding primitive longs through LongIterator.
 */
package androidx.core.util

import android.util.LongSparseArray

internal class LongSparseArrayKeyIterator constructor (val array: LongSparseArray<Any>) : LongIterator() {
    private var index = 0
    /**
     * Reads size on each call.
     */
    override fun hasNext(): Boolean = index < array.size()
    override fun nextLong(): Long = array.keyAt(index++)
}
