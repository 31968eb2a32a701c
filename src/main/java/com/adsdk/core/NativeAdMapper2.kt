/*
 * Copies a loaded Google native ad into a mediation mapper so it can be returned as a mediated
 * native ad. The constructor copies each text field and the rating only when present. It then
 * builds views for the media image and the AdChoices content using the given context. Click and
 * impression handling are left to the SDK, not overridden.
 */
package com.adsdk.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdMapper2(nativeAd: NativeAd, private val context: Context) : UnifiedNativeAdMapper() {

    init {
        extras = nativeAd.extras
        nativeAd.headline?.let { headline = it }
        nativeAd.body?.let { body = it }
        nativeAd.callToAction?.let { callToAction = it }
        nativeAd.icon?.let {
            val drawable = it.drawable; val uri = it.uri
            // An icon with only a drawable or only a uri is dropped rather than mapped in part.
            if (drawable != null && uri != null) icon = MappedImage(drawable, uri, it.scale)
        }
        nativeAd.starRating?.let { starRating = it }
        nativeAd.advertiser?.let { advertiser = it }
        nativeAd.price?.let { price = it }
        nativeAd.store?.let { store = it }
        mapMediaView(nativeAd)
        mapAdChoices(nativeAd)
        overrideClickHandling = false
        overrideImpressionRecording = false
    }

    fun mapMediaView(ad: NativeAd) {
        val images = ad.images
        // With no images, mediaView and the aspect ratio stay unset. Only the first image is ever
        // used.
        if (images.isEmpty()) return
        
        val firstImage = images[0]
        val imageView = ImageView(context)
        firstImage.drawable?.let { drawable ->
            imageView.setImageDrawable(drawable)
            mediaView = imageView
            // Width over height: a 1200x628 drawable gives about 1.91.
            mediaContentAspectRatio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
        }
    }
    
    fun mapAdChoices(ad: NativeAd) {
        val text = ad.adChoicesInfo?.text
        val images = ad.adChoicesInfo?.images
        
        // An image takes priority over text. If the first image has no drawable, nothing is set
        // and the text is not used as a fallback.
        if (!images.isNullOrEmpty()) {
            val firstImage = images[0]
            val imageView = ImageView(context)
            firstImage.drawable?.let { drawable ->
                imageView.setImageDrawable(drawable)
                adChoicesContent = imageView
            }
        } else if (!text.isNullOrEmpty()) {
            val textView = TextView(context)
            textView.text = text
            adChoicesContent = textView
        }
    }

    /**
     * Holds the icon's drawable, uri and scale as a fixed image value for the mapper.
     */
    class MappedImage(private val drawable: Drawable, private val imageUri: Uri, private val scale: Double) : com.google.android.gms.ads.formats.NativeAd.Image() {
        override fun getDrawable() = drawable; override fun getUri() = imageUri; override fun getScale() = scale
    }
}
