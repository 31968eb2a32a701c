/*
 * Parses the rewarded ad's current markup with VastParser, passing 30, and returns the result of
 * fetchWrapper.
 */
package ads.rtb.tasks

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import app.vast.VastParser

class BidTimeoutJob(private val ad: CrackleRtbRewardedAd) {
    suspend fun run() = VastParser(ad.adMarkup, 30).fetchWrapper()
}
