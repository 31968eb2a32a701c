/*
 * A function object that maps an SspFloorPrice to the name of its ssp.
 */
package ads.loader

import app.ads.SspFloorPrice

object SspNameMapper : (SspFloorPrice) -> String {
    override fun invoke(floorPrice: SspFloorPrice): String {
        return floorPrice.ssp.name
    }
}
