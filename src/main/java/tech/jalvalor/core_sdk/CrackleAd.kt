package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * A loaded ad's price (eCPM) and, for view ads, its size in dp; 0 where the size is not known.
 * Width and height are set again once the shown template is chosen.
 */
@Keep
class CrackleAd(price: Double = 0.0, size: Int = 0, height: Int = 0) {
    val eCpm: Double = price
    var width: Int = size
    var height: Int = height
}
