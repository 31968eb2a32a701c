package app.mediation

import com.google.android.gms.ads.mediation.MediationAdConfiguration

/**
 * Wrapper for MediationAdConfiguration exposing the mediation extras keys and the child-directed treatment tag
 */
internal class MediationAdRequestWrapper(
    private val mediationBannerAdConfiguration: MediationAdConfiguration,
) {
    fun getMediationExtrasKeys(): Set<String>? {
        // Only the extras' key names are exposed, and their values are dropped.
        return mediationBannerAdConfiguration.mediationExtras.keySet()
    }

    fun getChildDirectedTreatment(): Int {
        // Returns the AdMob child-directed tag constant unchanged.
        return mediationBannerAdConfiguration.taggedForChildDirectedTreatment()
    }
}
