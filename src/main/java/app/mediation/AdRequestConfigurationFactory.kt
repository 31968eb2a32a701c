/*
 * Builds a Yandex AdRequestConfiguration from parsed server parameters, with the adapter info
 * attached as request parameters.
 */
package app.mediation

import com.yandex.mobile.ads.common.AdRequestConfiguration

internal class AdRequestConfigurationFactory(
    private val adRequestParametersProvider: AdRequestParametersProvider = AdRequestParametersProvider(),
) {
    fun buildConfiguration(parser: ServerParameters): AdRequestConfiguration? {
        // A null or blank ad unit id returns null, so no configuration is built.
        val adUnitId = parser.adUnitId?.takeIf { it.isNotBlank() } ?: return null
        val parameters = AdRequestParametersProvider.getAdapterInfo()
        return AdRequestConfiguration.Builder(adUnitId)
            .setParameters(parameters)
            .build()
    }
}
