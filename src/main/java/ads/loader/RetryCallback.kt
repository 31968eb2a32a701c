/*
 * Schedules a refresh of the held ad view each time it is invoked.
 */
package ads.loader

import tech.jalvalor.core_sdk.ads.CrackleAdView

class RetryCallback(
    private val view: CrackleAdView,
) : () -> Unit {
    override fun invoke() {
        view.scheduleRefresh()
    }
}
