package app.ads

import java.util.Locale

/**
 * The SSP adapters CrackleSdk.initialize looks for by class name (each one that is present is
 * loaded), and the country codes AdMediationManager.setCountryCode accepts.
 */
object SspClassNames {

    /** The adapter classes of the SDK, one per SSP. A name whose class is absent is skipped. */
    val classNames: List<String> = listOf(
        "tech.jalvalor.s3.ZZS3",
        "tech.jalvalor.s5.ZZS5",
        "tech.jalvalor.s5.ZZS12",
        "tech.jalvalor.s6.ZZS6",
        "tech.jalvalor.s10.ZZS10",
        "tech.jalvalor.s13.ZZS13",
        "tech.jalvalor.s14.ZZS14",
        "tech.jalvalor.fairbid.ZZS15",
    )

    /** The ISO 3166 two-letter country codes, in lower case. */
    val countryCodes: Set<String> = Locale.getISOCountries().map { it.lowercase() }.toSet()
}
