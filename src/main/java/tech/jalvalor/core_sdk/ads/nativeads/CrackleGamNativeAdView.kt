/*
 * Keeps loaded GAM native ads and hands them out to screens keyed by a response id. Loaded ads
 * wait in cacheNativeAd. The first showNativeAd call for an id polls one from that queue and
 * records the binding in nativeAdView, so later calls for that id render the same ad.
 * destroyNativeAd drops the binding and destroys its loader.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.ads.ErrorLogger as ErrorReporter
import java.util.concurrent.ConcurrentLinkedQueue
import tech.jalvalor.core_sdk.ads.CrackleAdLoader

@Keep
@SuppressLint("ViewConstructor")
object CrackleGamNativeAdView {
	private val nativeAdView = ConcurrentLinkedQueue<Pair<String, Pair<CrackleAdLoader, CrackleNativeAd>?>>()
	internal val cacheNativeAd = ConcurrentLinkedQueue<Pair<CrackleAdLoader, CrackleNativeAd>>()
	
	@Keep
	fun destroyNativeAd(responseId: String) {
		try {
			val view = nativeAdView.find { it.first == responseId }
			if (view != null) {
				nativeAdView.remove(view)
				view.second?.first?.destroy()
			}
		} catch (e: Throwable) {
			ErrorReporter.reportError(e.stackTraceToString(), "GAM_NATIVE_DESTROY_EXCEPTION")
		}
	}
	
	@Keep
	fun showNativeAd(
		context: Context,
		responseId: String,
		crackleNativeAdViewBinder: CrackleNativeAdViewBinder
	): FrameLayout {
		val frameLayout = FrameLayout(context)
		try {
			var pair = nativeAdView.find { it.first == responseId }?.second
			// No ad bound to this response yet: take one from the cache and bind it
			if (pair == null) {
				pair = cacheNativeAd.poll()
				if (pair != null)
					nativeAdView.add(Pair(responseId, pair))
			}
			if (pair != null) {
				val adView = CrackleNativeAdView(context, pair.second, crackleNativeAdViewBinder)
				frameLayout.removeAllViews()
				frameLayout.addView(adView)
			} else {
				// When there is neither a binding nor a cached ad, the returned FrameLayout stays
				// empty and the response id is reported.
				ErrorReporter.reportError(responseId, "GAM_NATIVE_AD_NOT_EXIST_EXCEPTION")
			}
		} catch (e: Throwable) {
			ErrorReporter.reportError(e.stackTraceToString(), "GAM_NATIVE_RENDERING_EXCEPTION")
		}
		// The layout is returned even after an exception, so callers always get a view, possibly
		// an empty one.
		return frameLayout
	}
}
