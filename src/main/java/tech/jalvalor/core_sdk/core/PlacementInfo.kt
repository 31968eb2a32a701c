/*
 * Pairs an ad network with a placement id, compared by both.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

@Keep
data class PlacementInfo(
    val network: AdNetwork,
    val placementId: String
)
