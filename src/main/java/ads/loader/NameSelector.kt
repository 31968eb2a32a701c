/*
 * Maps an SspFloorPrice to the name of its ssp, for use as a selector.
 */
package ads.loader

import app.ads.SspFloorPrice

internal object NameSelector : (SspFloorPrice) -> String {
    override fun invoke(ssp: SspFloorPrice) = ssp.ssp.name
}
