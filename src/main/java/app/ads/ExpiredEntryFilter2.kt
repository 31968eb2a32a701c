/*
 * Returns true for an AdConfig2 whose expiryTime is strictly before now or whose label is empty.
 */
package app.ads

import kotlin.jvm.internal.Lambda
import tech.jalvalor.core_sdk.core.AdConfig2

internal object ExpiredEntryFilter2 : Lambda<Boolean>(1), Function1<AdConfig2, Boolean> {
    override fun invoke(it: AdConfig2): Boolean {
        return it.expiryTime < System.currentTimeMillis() || it.label.length == 0
    }
}
