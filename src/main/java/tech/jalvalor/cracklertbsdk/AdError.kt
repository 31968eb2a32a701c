/*
 * Pairs a numeric error code with its message as a plain value.
 */
package tech.jalvalor.cracklertbsdk

import androidx.annotation.Keep

@Keep
data class AdError(
    val code: Int,
    val message: String
)
