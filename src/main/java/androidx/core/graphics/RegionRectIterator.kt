package androidx.core.graphics

import android.graphics.Rect
import android.graphics.RegionIterator

internal class RegionRectIterator constructor (
    private val regionIterator: RegionIterator,
    private val currentRect: Rect
) : Iterator<Rect> {
    // The first rectangle is fetched up front; each next() fetches the following one.
    private var hasCurrentRect = regionIterator.next(currentRect)
    override fun hasNext(): Boolean = hasCurrentRect

    override fun next(): Rect {
        if (!hasCurrentRect) {
            // Calling next() past the end throws instead of handing back a stale rectangle.
            throw IndexOutOfBoundsException()
        }
        // A copy is needed because the fetch below overwrites currentRect.
        val rect = Rect(currentRect)
        hasCurrentRect = regionIterator.next(currentRect)
        return rect
    }
}
