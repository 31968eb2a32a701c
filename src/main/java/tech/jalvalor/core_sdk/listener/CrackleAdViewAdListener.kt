package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.AdsError

/**
 * Events of a banner, unified or native ad view; onAdLoaded gets the ad's price.
 */
@Keep
interface CrackleAdViewAdListener {
    fun onAdLoaded(price: Double)

    fun onAdFailedToLoad(adsError: AdsError)

    fun onAdClicked()
}
