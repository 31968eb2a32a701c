/*
 * Returns the device advertising id, or an empty string when the id is null or the lookup throws.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdFetcher(private val context: Context) {

    suspend fun getAdId(): String = runCatching {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    }.getOrDefault("")
}
