/*
 * Stops the owner's monitoring through NetworkMonitor as soon as any network becomes available.
 */
package app.ads

import android.net.ConnectivityManager
import android.net.Network

internal class NetworkAvailabilityCallback(val owner: NetworkMonitor) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        NetworkMonitor.stopMonitoring(this.owner)
    }
}
