/*
 * Yields a SparseArray's values in index order, reading each slot once as the index advances.
 */
package androidx.core.util

import android.util.SparseArray

internal class SparseArrayValueIterator constructor (val array: SparseArray<Any>) : Iterator<Any?> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size()
    override fun next(): Any? = array.valueAt(index++)
}
