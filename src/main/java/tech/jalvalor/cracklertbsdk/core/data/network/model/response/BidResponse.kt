package tech.jalvalor.cracklertbsdk.core.data.network.model.response

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * A bid from the bid source. [adm] is VAST XML (it holds `<VAST `) or HTML/MRAID markup; the
 * trackers are fired once per ad; [expiryTime] is the ad's lifetime in seconds.
 */
@Keep
@Serializable
data class BidResponse(
    val adm: String = "",
    val price: Double = 0.0,
    val cur: String = "USD",
    val expiryTime: Int = 3600,
    val demandPartner: String = "",
    val impressionTracker: String? = null,
    val clickTracker: String? = null,
    val viewabilityUrl: String? = null,
    val firstQuarterTracker: String? = null,
    val secondQuarterTracker: String? = null,
    val thirdQuarterTracker: String? = null,
    val fourthQuarterTracker: String? = null,
    val rewardedUrl: String? = null,
    val logEnabled: Int = 0,
    val creativeWidth: Int = 0,
    val creativeHeight: Int = 0,
)
