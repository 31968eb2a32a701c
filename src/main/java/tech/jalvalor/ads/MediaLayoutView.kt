/*
 * A MediaView that measures and lays itself out again at its current bounds after every layout
 * request. It also hands each touch event to a touch-detection utility before normal dispatch.
 * Attaching to a window starts the cycle by requesting layout.
 */
package tech.jalvalor.ads

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.ads.nativead.MediaView
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

class MediaLayoutView(context: Context) : MediaView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requesting layout on attach ensures the posted remeasure runs at least once.
        requestLayout()
    }

    override fun requestLayout() {
        super.requestLayout()
        // Posting defers the remeasure until after the current pass, so it uses the size the
        // parent has just assigned.
        post { remeasureAndLayout(this) }
    }

    companion object {

        // Re-runs measure and layout at the view's current size and position.
        @JvmStatic
        fun remeasureAndLayout(view: MediaLayoutView) {
            // EXACTLY specs pin the measurement to the current width and height; a view not yet
            // sized measures at zero.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
            view.measure(widthSpec, heightSpec)
            // Lays the view out at its existing left, top, right and bottom, so only its children
            // are repositioned.
            view.layout(view.left, view.top, view.right, view.bottom)
        }
    }

    override fun dispatchTouchEvent(me: MotionEvent): Boolean {
        // The touch is reported first, then dispatched normally, and the normal result is returned
        // unchanged.
        DetectTouchUtils.viewOnTouch("com.google.ads", this, me)
        return super.dispatchTouchEvent(me)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (1 == 0) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
