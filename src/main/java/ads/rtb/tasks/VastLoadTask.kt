/*
 * Parses the ad's markup with VastParser and returns fetchWrapper's result. Exceptions propagate
 * to the caller.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import app.vast.VastParser
import tech.jalvalor.cracklertbsdk.vast.VastData

internal class VastLoadTask(private val ad: CrackleRtbInterstitialAd) {
    suspend fun run(): VastData? {
        val parser = VastParser(ad.adm, 5)
        return parser.fetchWrapper()
    }
}
