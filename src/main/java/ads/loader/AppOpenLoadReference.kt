/*
 * Starts a new app-open load with an existing CrackleAppOpenAd's context, request, listener and
 * floor price, using the current time in milliseconds as the ad unit id.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd

internal class AppOpenLoadReference(
    private val receiver: CrackleAppOpenAd
) : () -> Unit {
    override fun invoke() {
        CrackleAppOpenAd.loadAd(
            context = receiver.context,
            adRequest = receiver.adRequest,
            adUnitId = System.currentTimeMillis().toString(),
            listener = receiver.listener,
            floorPrice = receiver.floorPrice
        )
    }
}
