package cache

import android.content.Context
import android.net.ConnectivityManager

/** Whether the full-screen video player can stream its media file: the device is online. */
object CacheChecker {
    @Suppress("DEPRECATION")
    fun isCached(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivity?.activeNetworkInfo?.isConnected == true
    }
}
