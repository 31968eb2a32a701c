package tech.jalvalor.core_sdk.ads.nativeads

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.annotation.Keep

/**
 * A native ad loaded by an SSP: the SSP's own ad object (ad), the name of the SSP that renders it
 * (name), the SSP's handler where it has one, and the assets an app or a mediation adapter shows.
 * An asset the SSP did not give is null.
 */
@Keep
class CrackleNativeAd(
    val ad: Any,
    val name: String,
    val handler: Any? = null,
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val starRating: Double? = null,
    val store: String? = null,
    val advertiser: String? = null,
    val iconUri: Uri? = null,
    val iconDrawable: Drawable? = null,
    val mainImageUri: Uri? = null,
    val mainImageDrawable: Drawable? = null,
    val media: View? = null,
    val optionsView: View? = null,
    val isVideoContent: Boolean? = null
)
