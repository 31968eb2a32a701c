package ads.loader

import app.ads.SspFloorPrice

/** Maps an entry to its SSP name. */
object SspNameSelector : Function1<SspFloorPrice, String> { override fun invoke(it: SspFloorPrice) = it.ssp.name }
