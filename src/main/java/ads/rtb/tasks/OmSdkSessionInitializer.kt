/*
 * Sets up an Open Measurement native ad session for an MREC video, then loads its ad HTML. When
 * Omid is active it creates a partner, reads the bundled OM SDK script from assets, turns each
 * verification script in the ad response into a resource, and stores the session configuration and
 * context on the video. After a failure during setup the HTML loads without a session, and a
 * failure while loading the HTML is swallowed.
 */
package ads.rtb.tasks

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.VerificationScriptResource
import java.net.URL
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

internal class OmSdkSessionInitializer(
        private val crackleRtbMrecVideo: CrackleRtbMrecVideo,
        private val customData: String
) {

    suspend fun initialize() {
        try {
            if (Omid.isActive())
                crackleRtbMrecVideo.partner = Partner.createPartner("crackletech", "1.5.2")
            // Only non-null is checked, so a partner already on the video is used even when Omid
            // is not active.
            if (crackleRtbMrecVideo.partner != null) {
                val omsdkJsSource = crackleRtbMrecVideo.resources.assets.open("omsdk-v1_5_2.js")
                    .bufferedReader().use { it.readText() }

                val verificationScripts = ArrayList<VerificationScriptResource>()

                // A missing ad response or script list gives zero iterations, so the context gets
                // an empty list.
                for (i in 0 until (crackleRtbMrecVideo.adResponse?.verificationScripts?.size ?: 0)) {
                    // A null url becomes the text null, which URL rejects, ending the whole setup
                    // through the outer catch (the HTML then loads without a session).
                    val verificationParameters = crackleRtbMrecVideo.adResponse?.verificationScripts?.get(i)

                    // Scripts with a vendor and parameters are registered with parameters, others by URL only
                    val verificationScriptResource =
                        if (verificationParameters?.vendor != null && verificationParameters.vendor != "" && verificationParameters.parameters != null && verificationParameters.parameters != "")
                            VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                verificationParameters.vendor.toString(),
                                URL(verificationParameters.url.toString()),
                                verificationParameters.parameters
                            )
                        else
                            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                                URL(verificationParameters?.url.toString())
                            )


                    verificationScripts.add(verificationScriptResource)

                }

                // Declares a video creative with one-pixel impressions, the native layer owning
                // both impression and media events, and verification scripts not isolated.
                crackleRtbMrecVideo.adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO, ImpressionType.ONE_PIXEL, Owner.NATIVE,
                    Owner.NATIVE, false
                )
                // Pairs the partner with the OM SDK script text and the collected scripts;
                // mediaUrl goes in as the content URL, with no custom reference data.
                crackleRtbMrecVideo.adSessionContext = AdSessionContext.createNativeAdSessionContext(
                    crackleRtbMrecVideo.partner,
                    omsdkJsSource,
                    verificationScripts,
                    crackleRtbMrecVideo.mediaUrl,
                    null
                )

            }
        } catch (e: Throwable) {
            // A setup failure leaves the session unset, and the HTML still loads below.
        }
        try {
            // Also reached when Omid is inactive and no partner was set, or the setup failed, so
            // the HTML loads without a session.
            crackleRtbMrecVideo.loadAdHtml(customData, crackleRtbMrecVideo.mediaUrl)
        } catch (e: Throwable) {
        }
    }
}
