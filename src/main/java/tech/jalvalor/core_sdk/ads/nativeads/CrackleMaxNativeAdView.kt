/*
 * Renders a native ad through the SSP registered under the ad's name in AdCache.sspMap and wraps
 * the result in this FrameLayout.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.ads.AdCache
import app.ads.ErrorLogger as ErrorReporter

@Keep
@SuppressLint("ViewConstructor")
class CrackleMaxNativeAdView(context: Context, ad: CrackleNativeAd, image: View?, container: ViewGroup, media: View?, clickableViews: List<View>) : FrameLayout(context) {
	init {
		try {
			// If no SSP is registered for the name or it returns null, the view stays empty.
			// Exceptions are reported, not rethrown.
			AdCache.sspMap[ad.name]?.showMaxNativeAd(context, ad, image, container, media, clickableViews)?.let {
				removeAllViews()
				addView(it)
			}
		} catch (e: Throwable) {
			ErrorReporter.reportError(e.stackTraceToString(), "MAX_NATIVE_RENDERING_EXCEPTION")
		}
	}
}
