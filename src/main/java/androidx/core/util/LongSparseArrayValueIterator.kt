/*
 * Iterates a LongSparseArray's values by index, which follows ascending key order.
 */
package androidx.core.util

import android.util.LongSparseArray

internal class LongSparseArrayValueIterator constructor (val array: LongSparseArray<Any>) : Iterator<Any?> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size()
    /**
     * Values may be null.
     */
    override fun next(): Any? = array.valueAt(index++)
}
