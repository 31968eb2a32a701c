package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.AdsError

/**
 * The errors the SDK itself reports to listeners, each with its own code.
 */
@Keep
object AdErrors {
    val internalError = AdsError(-1, "Internal Error")
    val noFill = AdsError(1, "No Fill")
    val frequencyCappingReached = AdsError(2, "Frequency Capping Reached")
    val adNotExist = AdsError(3, "Ad Not Exist")
    val invalidResponse = AdsError(4, "Invalid Response")
    val missingAdUnitId = AdsError(5, "Missing Ad Unit Id")
}
