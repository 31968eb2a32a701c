package app.ads

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Hands a network whose capabilities now include internet access to the owning monitor's
 * stopMonitoring, as NetworkAvailabilityCallback does for a network that becomes available.
 */
internal class CapabilitiesCallback(val owner: NetworkMonitor) : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            NetworkMonitor.stopMonitoring(this.owner)
        }
    }
}
