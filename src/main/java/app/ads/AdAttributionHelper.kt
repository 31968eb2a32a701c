/*
 * Puts a small round label showing the SSP name at the bottom centre of an ad's root view, and
 * removes it again. Both public calls hand their work to MainThreadRunner.runOnMainThread, because
 * Android views may only be changed on the main thread. Any failure inside is caught and sent to
 * ErrorReporter under its own tag, so it does not reach the caller.
 */
package app.ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.ErrorLogger as ErrorReporter
import tech.jalvalor.core_sdk.core.MainThreadRunner

object AdAttributionHelper {
    private const val ATTRIBUTION_TEXT_SIZE = 5f

    fun addAdAttribution(context: Context, rootView: ViewGroup, sspName: String) {
        MainThreadRunner.runOnMainThread {
            addAttributionView(context, rootView, sspName)
        }
    }
    fun removeAdAttribution(rootView: ViewGroup) {
        MainThreadRunner.runOnMainThread {
            removeAttributionView(rootView)
        }
    }
    private fun addAttributionView(context: Context, rootView: ViewGroup, sspName: String) {
        try {
            val attributionView = TextView(context).apply {
                text = sspName
                textSize = ATTRIBUTION_TEXT_SIZE
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                // The oval is black at alpha 51 of 255, about 20 percent opacity, behind white
                // text of size 5, which TextView reads as sp.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.argb(51, 0, 0, 0))
                }
            }

            // Converts 7 dp to pixels and truncates the result. At density 2.625 that gives
            // 18.375, so the label is 18 px wide and 18 px high.
            val size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                7f,
                context.resources.displayMetrics
            ).toInt()

            val params = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }

            rootView.addView(attributionView, params)
        } catch (e: Throwable) {
            ErrorReporter.sendErrorLog(e.stackTraceToString(), "ADD_AD_ATTR_EXCEPTION")
        }
    }

    private fun removeAttributionView(rootView: ViewGroup) {
        try {
            // Only the first TextView child is removed. The break also ends the index loop once
            // the child list has shifted.
            for (i in 0 until rootView.childCount) {
                val view = rootView.getChildAt(i)
                if (view is TextView) {
                    rootView.removeView(view)
                    break
                }
            }
        } catch (e: Throwable) {
            ErrorReporter.sendErrorLog(e.stackTraceToString(), "REMOVE_AD_ATTR_EXCEPTION")
        }
    }
}
