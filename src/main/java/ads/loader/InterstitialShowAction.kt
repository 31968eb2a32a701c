/*
 * Shows a cached interstitial through the SSP it is given. It builds a fresh ad request from the
 * cached entry, attaches event and revenue reporters, and then clears the held interstitial's ad
 * reference.
 */
package ads.loader

import android.app.Activity
import app.ads.CachedAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.ssp.SSP

class InterstitialShowAction(
    val activity: Activity,
    val interstitialAd: CrackleInterstitialAd,
) : Function2<SSP, CachedAd, Unit> {
    override fun invoke(p1: SSP, cachedAd: CachedAd) {
        // The rebuilt request uses the cached SSP name both as ssp and as placement, and takes the
        // interstitial's listener and bid price. Size, refresh and retry are fixed at zero, with
        // default options. The trailing positional false must stay in the slot after inHouseInfo.
        p1.showInterstitialAd(
            activity,
            cachedAd.ad,
            CrackleInterstitialAd.createAdRequest(
                cachedAd.ssp,
                activity,
                cachedAd.adUnitInfo,
                System.currentTimeMillis().toString(),
                interstitialAd.listener,
                interstitialAd.bidPrice,
                ignoreCache = true,
                onFailure = VoidAction,
                width = 0,
                height = 0,
                refreshInterval = 0,
                loadOptions = AdConfig2(),
                isDebug = false,
                placement = cachedAd.ssp,
                retryCount = 0,
                loadTimeStamp = System.currentTimeMillis(),
                inHouseInfo = cachedAd.inHouseInfo,
                false
            ),
            InterstitialEventReporter(interstitialAd, cachedAd),
            ValueRevenueReporter(cachedAd),
            interstitialAd.adUnitInfo.getAt()
        )
        // Runs after showInterstitialAd returns, so code that reads interstitialAd.ad afterwards
        // finds null instead of the shown ad.
        interstitialAd.ad = null
    }
}
