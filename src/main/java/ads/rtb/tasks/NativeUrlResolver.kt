/*
 * Resolves the native ad's URI, empty when null, stores it and refreshes the ad; failures are
 * swallowed.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbNative
import yg.UrlResolver

class NativeUrlResolver(private val ad: CrackleRtbNative) {
    suspend fun resolve() {
        runCatching {
            ad.resolvedUrl = UrlResolver.resolve(ad.adData.uri?.toString().orEmpty())
            CrackleRtbNative.refresh(ad)
        }
    }
}
