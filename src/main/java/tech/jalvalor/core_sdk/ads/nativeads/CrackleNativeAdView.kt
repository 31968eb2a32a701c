package tech.jalvalor.core_sdk.ads.nativeads

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.ads.AdCache
import app.ads.ErrorLogger as ErrorReporter

/**
 * A native ad rendered by the SSP that loaded it (ad.name) into the binder's layout, as
 * [CrackleMaxNativeAdView] does for hosts that bring their own views.
 */
@Keep
@SuppressLint("ViewConstructor")
class CrackleNativeAdView(context: Context, ad: CrackleNativeAd, binder: CrackleNativeAdViewBinder) : FrameLayout(context) {
	init {
		try {
			// The view stays empty if no SSP is mapped under ad.name. Exceptions are reported,
			// never thrown.
			AdCache.sspMap[ad.name]?.showNativeAd(context, ad, binder)?.let {
				removeAllViews()
				addView(it)
			}
		} catch (e: Throwable) {
			ErrorReporter.reportError(e.stackTraceToString(), "NATIVE_RENDERING_EXCEPTION")
		}
	}
}
