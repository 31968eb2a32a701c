package logging

import tech.jalvalor.core_sdk.core.AdMediationManager
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Debug log of an SSP adapter whose SDK version the adapter itself reports: the "ssp=…&sv="
 * prefix gets [ssp]'s SDK version and the "&av=…" suffix, and the message goes to
 * [AdMediationManager.sendDebugLog].
 */
object EventLogger {
    fun logEvent(ssp: SSP, prefix: StringBuilder, suffix: String, manager: AdMediationManager, message: String) {
        manager.sendDebugLog(prefix.append(ssp.sdkVersion).append(suffix).toString(), message)
    }
}
