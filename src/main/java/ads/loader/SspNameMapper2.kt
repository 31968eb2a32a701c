/*
 * Maps an SspFloorPrice to the name of its SSP, for use as a selector.
 */
package ads.loader

import app.ads.SspFloorPrice

class SspNameMapper2 internal constructor() : Function1<SspFloorPrice, String> {
    override fun invoke(p: SspFloorPrice): String {
        return p.ssp.name
    }
}
