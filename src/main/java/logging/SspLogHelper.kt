package logging

import com.google.android.gms.ads.MobileAds
import tech.jalvalor.core_sdk.core.AdMediationManager

/**
 * Debug log of an SSP adapter: the adapter's "ssp=…&sv=" prefix gets the ad SDK's version and
 * the "&av=…" suffix, and the message goes to [AdMediationManager.sendDebugLog].
 */
object SspLogHelper {
    fun logEvent(prefix: StringBuilder, suffix: String, manager: AdMediationManager, message: String) {
        manager.sendDebugLog(prefix.append(MobileAds.getVersion()).append(suffix).toString(), message)
    }
}
