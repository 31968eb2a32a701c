/*
 * Adapts a one-string callback to the held rewarded ad by forwarding each string it receives to
 * loadAndReturnAd.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleRewardedAd

class RewardedAdLoadRef(
    val receiver: CrackleRewardedAd,
) : Function1<String, Unit> {
    override operator fun invoke(p1: String) {
        receiver.loadRequest(p1)
    }
}
