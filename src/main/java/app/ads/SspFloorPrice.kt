package app.ads

import tech.jalvalor.core_sdk.ssp.SSP

/** Floor price configured for an SSP. */
data class SspFloorPrice(val ssp: SSP, val fp: Double) {
    /** The floor price under the names the loaders read. */
    val price: Double get() = fp
    val floorPrice: Double get() = fp
}
