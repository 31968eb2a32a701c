package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.AdsError

/**
 * Events of a full-screen ad (interstitial, rewarded, rewarded interstitial, app open). The SDK
 * calls them on the main thread; onAdLoaded gets the ad's price.
 */
@Keep
interface CrackleAdListener {
    fun onAdLoaded(price: Double)

    fun onAdFailedToLoad(adsError: AdsError)

    fun onAdFailedToShow(adsError: AdsError)

    fun onAdDisplayed()

    fun onAdClicked()

    fun onAdDismissed()
}
