package tech.jalvalor.core_sdk.ads

import app.ads.SspFloorPrice

// Maps an SSP entry to the name of its SSP.
internal object AdapterNameExtractor : (SspFloorPrice) -> String {
    /**
     * Yields the name of the nested ssp field, not of the entry.
     */
    override fun invoke(ssp: SspFloorPrice): String = ssp.ssp.name
}
