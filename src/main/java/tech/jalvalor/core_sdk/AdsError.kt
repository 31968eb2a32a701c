package tech.jalvalor.core_sdk

import androidx.annotation.Keep

/**
 * Why an ad failed to load or show: the code and message of the SSP or SDK that reported it.
 */
@Keep
data class AdsError(val code: Int, val message: String)
