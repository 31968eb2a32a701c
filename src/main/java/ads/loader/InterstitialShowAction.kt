/*
 * Shows a cached interstitial through the SSP it is given. It builds a fresh ad request from the
 * cached entry, attaches event and revenue reporters, and then clears the held interstitial's ad
 * reference.
 */
package ads.loader

import android.app.Activity
import app.ads.CachedAd
import app.ads.NoFillChecker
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
        // default options; the last false leaves the request untracked.
        p1.showInterstitialAd(
            activity,
            cachedAd.ad,
            CrackleInterstitialAd.createAdRequest(
                cachedAd.ssp,
                activity,
                cachedAd.adUnitInfo,
                NoFillChecker.newRequestId(),
                interstitialAd.listener,
                interstitialAd.bidPrice,
                true,
                VoidAction,
                0,
                0,
                0,
                AdConfig2(),
                false,
                cachedAd.ssp,
                0,
                System.currentTimeMillis(),
                cachedAd.inHouseInfo,
                false
            ),
            ReportSspLoadAction(activity, cachedAd.adUnitInfo, p1, cachedAd.inHouseInfo),
            ValueRevenueReporter(cachedAd),
            interstitialAd.adUnitInfo.at
        )
        // Runs after showInterstitialAd returns, so code that reads interstitialAd.ad afterwards
        // finds null instead of the shown ad.
        interstitialAd.ad = null
    }
}
