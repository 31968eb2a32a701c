/*
 * Turns the wrapped AdMob mediation request into Yandex request objects: a plain AdRequest for
 * most formats and a NativeAdRequestConfiguration for native ads, both carrying the adapter info
 * parameters and the mediation extras keys as context tags.
 */
package app.mediation

import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import kotlin.collections.w_2

internal class AdRequestFactory {

    private val parametersProvider = AdRequestParametersProvider()

    /**
     * Creates an AdRequest with proper configuration
     */
    fun createAdRequest(mediationAdRequest: MediationAdRequestWrapper): AdRequest {
        val parameters = AdRequestParametersProvider.getAdapterInfo()
        val builder = AdRequest.Builder().apply {
            setParameters(parameters)
            // Any other tag value leaves the age restriction untouched
            when (mediationAdRequest.getChildDirectedTreatment()) {
                // setAgeRestrictedUser is a static MobileAds call, not a builder setting, so its
                // effect reaches beyond this one request.
                TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE -> MobileAds.setAgeRestrictedUser(true)
                TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE -> MobileAds.setAgeRestrictedUser(false)
            }
            // When the extras bundle has no keys set, the context tags are left unset.
            mediationAdRequest.getMediationExtrasKeys()?.let { extras ->
                setContextTags(w_2.a1(extras).toList())
            }
        }
        return builder.build()
    }

    /**
     * Creates a NativeAdRequestConfiguration
     */
    fun createNativeAdRequestConfiguration(
        adRequestWrapper: MediationAdRequestWrapper,
        adUnitId: String
    ): NativeAdRequestConfiguration {
        // Unlike createAdRequest, this path leaves the age restriction alone and passes an empty
        // tag list when the keys are null.
        return NativeAdRequestConfiguration.Builder(adUnitId)
            .setParameters(AdRequestParametersProvider.getAdapterInfo())
            .setContextTags(adRequestWrapper.getMediationExtrasKeys()?.toList() ?: emptyList())
            .build()
    }
}
