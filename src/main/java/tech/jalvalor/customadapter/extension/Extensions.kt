/*
 * Provides extension functions that tear down banner and native ads and render mediated native ads
 * through the Crackle SDK. Banner views are handed to AdDestroyer. A native ad is identified by
 * its response id, the same key used when showNativeAd builds its view and when destroyNativeAd
 * releases it. Failures in the native paths are caught and logged to AdMediationManager instead of
 * being thrown.
 */
package tech.jalvalor.customadapter.extension

import android.content.Context

import androidx.annotation.Keep

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import dh.AdDestroyer

import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdMediationManager

@Keep
class Extensions {
    @Keep
    object Helper {
        fun AdView.destroyCrackleAd() {
            AdDestroyer.destroy(this)
        }
        fun AdManagerAdView.destroyCrackleAd() {
            AdDestroyer.destroy(this)
        }

        fun NativeAd.destroyCrackleAd() {
            try {
                val responseId = responseInfo?.responseId
                // A null response id is passed on as an empty string rather than skipping the
                // call.
                CrackleGamNativeAdView.destroyNativeAd(responseId.orEmpty())
            } catch (e: Throwable) {
                // Any Throwable is swallowed here, Errors included; only the first ten stack
                // frames are sent, joined by newlines, without the exception message.
                AdMediationManager.logSspException(
                    e.stackTrace.toList().take(10).joinToString("\n"),
                    "adapter=s3&av=1.2.0.0"
                )
            }
        }

        fun NativeAdView.setCrackleNativeAd(
            context: Context,
            nativeAd: NativeAd,
            layoutId: Int,
        ) {
            try {
                // Only ads served through the Crackle mediation adapter are rendered here.
                when (nativeAd.responseInfo?.mediationAdapterClassName) {
                    "tech.jalvalor.customadapter.CrackleMediationAdapter" -> {}
                    else -> return
                }
                val responseId = nativeAd.responseInfo?.responseId.orEmpty()
                // Only asset views already registered on this NativeAdView have their ids copied
                // into the binder, and unset ones are skipped; the labelled this is needed because
                // inside apply, this is the Builder.
                val adViewbinder = CrackleNativeAdViewBinder.Builder(layoutId).apply {
                    this@setCrackleNativeAd.run {
                        headlineView?.let { setHeadlineTextViewId(it.id) }
                        bodyView?.let { setBodyTextViewId(it.id) }
                        advertiserView?.let { setAdvertiserTextViewId(it.id) }
                        iconView?.let { setIconImageViewId(it.id) }
                        callToActionView?.let { setCallToActionButtonId(it.id) }
                        starRatingView?.let { setStarRatingContentViewGroupId(it.id) }
                        mediaView?.let { setMediaContentViewGroupId(it.id) }
                    }
                }.build()
                val layout = CrackleGamNativeAdView.showNativeAd(
                    context,
                    responseId,
                    adViewbinder
                )
                // The ids were read before this point, so clearing the children is safe, and the
                // rendered layout replaces the old content instead of stacking on it.
                removeAllViews()
                addView(layout)
            } catch (e: Throwable) {
                AdMediationManager.logSspException(
                    e.stackTrace.toList().take(10).joinToString("\n"),
                    "adapter=s3&av=1.2.0.0"
                )
            }
        }
    }

}
