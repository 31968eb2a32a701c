/*
 * Checks whether the active network advertises internet capability. It returns false when there is
 * no active network, no capabilities for it, or no such capability. Any thrown exception yields
 * true, and everything except SecurityException is logged first.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    fun isInternetAvailable(context: Context): Boolean {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val currentNetwork = connectivityManager.activeNetwork ?: return false
            val networkCapabilities = connectivityManager.getNetworkCapabilities(currentNetwork) ?: return false
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (exception: Throwable) {
            if (exception is SecurityException) return true
            ErrorLogger.log(message = exception.stackTraceToString(), localType = "IS_INTERNET_AVAILABLE_EXCEPTION")
        }
        return true
    }
}
