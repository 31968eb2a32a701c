package dh

import android.view.View
import android.view.ViewGroup

import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.customadapter.R

/**
 * Destroys the Crackle banner that the custom-event adapter handed to a Google banner view: the
 * adapter's view carries its CrackleMediationAdView under R.id.crackle_ad_view_tag
 * (BannerAdViewListener). A view holding no Crackle banner is left as it is.
 */
object AdDestroyer {
    fun destroy(adView: ViewGroup) {
        findCrackleAdView(adView)?.destroy()
    }

    private fun findCrackleAdView(view: View): CrackleMediationAdView? {
        (view.getTag(R.id.crackle_ad_view_tag) as? CrackleMediationAdView)?.let { return it }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findCrackleAdView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
