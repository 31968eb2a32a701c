/*
 * The same mapping as NameSelector, returning the name of the entry's ssp.
 */
package ads.loader

import app.ads.SspFloorPrice

internal object NetworkNameSelector : (SspFloorPrice) -> String {
    override fun invoke(sspFloorPrice: SspFloorPrice) = sspFloorPrice.ssp.name
}
