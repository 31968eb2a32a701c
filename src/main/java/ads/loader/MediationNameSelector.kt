/*
 * Selects the SSP name from an SspFloorPrice, in the same way as SspNameMapper2.
 */
package ads.loader

import app.ads.SspFloorPrice

class MediationNameSelector internal constructor() : Function1<SspFloorPrice, String> {
    override fun invoke(p: SspFloorPrice): String {
        return p.ssp.name
    }
}
