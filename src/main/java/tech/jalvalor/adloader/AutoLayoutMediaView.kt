package tech.jalvalor.adloader

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.ads.nativead.MediaView
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

/**
 * MediaView that measures and lays itself out again after every layout request.
 */
class AutoLayoutMediaView(context: Context) : MediaView(context) {

    /**
     * Requests a layout once attached, so the posted measure and layout run with the view's
     * attached bounds.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestLayout()
    }

    override fun requestLayout() {
        super.requestLayout()

        // Posted rather than run inline, so the re-measure and layout happen after this request
        // returns, at whatever bounds the view then has.
        post { measureAndLayout() }
    }

    /**
     * Measures the view exactly at its current size and lays it out at its current bounds.
     */
    private fun measureAndLayout() {
        measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        // Touch is reported to DetectTouchUtils first; the event then goes through normal dispatch
        // unchanged.
        DetectTouchUtils.viewOnTouch(
            "com.google.ads",
            this,
            me
        )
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
