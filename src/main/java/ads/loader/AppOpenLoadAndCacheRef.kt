/*
 * Reloads an app open ad by reading context, config, listener and floor price from the held ad
 * object on each run, so later changes to it are picked up, and passing them to
 * AppOpenAdLoader.loadAd.
 */
package ads.loader

import app.ads.NoFillChecker
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd

class AppOpenLoadAndCacheRef(val receiver: CrackleAppOpenAd) :
    () -> Unit {
    override fun invoke() {
        AppOpenAdLoader.loadAd(
            receiver.context,
            receiver.adConfig,
            NoFillChecker.newRequestId(),
            receiver.adListener,
            receiver.floorPrice
        )
    }

}
