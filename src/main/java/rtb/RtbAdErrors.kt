package rtb

import tech.jalvalor.cracklertbsdk.AdError

/** The load errors the RTB ads report; the names the loaders use for one error share its value. */
object RtbAdErrors {
    @JvmField
    val SDK_NOT_INITIALIZED = AdError(-1, "SDK is not initialized")

    @JvmField
    val missingAdUnitId = AdError(2, "Ad unit id is empty")
    val AD_UNIT_EMPTY get() = missingAdUnitId

    @JvmField
    val AD_SIZES_EMPTY = AdError(3, "Ad sizes are empty")

    @JvmField
    val noFill = AdError(204, "No Fill")
    val NO_FILL get() = noFill
    val NO_DATA get() = noFill
    val NO_BID get() = noFill

    @JvmField
    val invalidResponse = AdError(500, "Invalid Bid Response")
    val INTERNAL_ERROR get() = invalidResponse

    @JvmField
    val UNKNOWN_ERROR = AdError(900, "Undefined Error")
}
