/*
 * Runs a callback once internet access is available. If the device is already online at
 * construction, it runs at once; otherwise a callback for internet-capable networks is registered
 * first. stopMonitoring is the static hook that unregisters that callback and fires onReady, but
 * only when a connection is confirmed at the time of the call.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal class NetworkMonitor constructor(private val context: Context, private val onReady: () -> Unit) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkCallback = NetworkAvailabilityCallback(this)
    private val capabilitiesCallback = CapabilitiesCallback(this)

    /**
     * Because this runs during construction, onReady may execute before the constructor returns.
     */
    init {
        if (NetworkUtils.isInternetAvailable(context = context)) {
            onReady()
        } else {
            startMonitoring()
        }
    }

    /**
     * Get notified when the connection came back.
     */
    fun startMonitoring() {
        try {
            val networkRequest: NetworkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        } catch (e:Throwable){
            ErrorLogger.sendErrorLog(e.stackTraceToString(), "startMonitoring_EXCEPTION")
        }
    }

    companion object {
        @JvmStatic
        fun stopMonitoring(monitor: NetworkMonitor) {
            // If the device is still offline, the callback stays registered and onReady does not
            // run, so a later call can try again.
            if (NetworkUtils.isInternetAvailable(context = monitor.context)) {
                try {
                    monitor.connectivityManager.unregisterNetworkCallback(monitor.networkCallback)
                }catch (e:Throwable){
                    ErrorLogger.sendErrorLog(e.stackTraceToString(), "stopMonitoring_EXCEPTION")
                }
                monitor.onReady()
            }
        }
    }
}
