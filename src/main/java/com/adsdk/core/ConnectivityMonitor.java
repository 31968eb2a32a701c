/*
 * Watches connectivity-change broadcasts on the given context and passes them to a listener as a
 * connected flag. Each startListening call registers a new receiver. The receiver remembers the
 * last no-connectivity state and drops later broadcasts that repeat it.
 */
package com.adsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.adsdk.android.ads.util.AppUtils;

public class ConnectivityMonitor {

    public final Context context;
    public ConnectivityReceiver receiver;

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    public ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public void startListening(ConnectivityListener listener) {
        receiver = new ConnectivityReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        public ConnectivityListener listener;
        public boolean noConnectivity;
        public boolean isInitialized;

        public ConnectivityReceiver(ConnectivityListener listener) {
            noConnectivity = false;
            isInitialized = true;

            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the broadcast's no-connectivity extra, falling back to the inverse of
            // AppUtils.isNetworkAvailable when the extra is absent.
            boolean newNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    !AppUtils.isNetworkAvailable(context));
            // The first broadcast is always reported; later ones only when the state changes.
            if (isInitialized) {
                noConnectivity = newNoConnectivity;
                isInitialized = false;
            } else if (noConnectivity == newNoConnectivity) {
                return;
            }

            noConnectivity = newNoConnectivity;
            // The listener gets the inverse, so a no-connectivity value of true is reported as
            // false (disconnected).
            listener.onConnectivityChanged(!newNoConnectivity);
        }
    }
}
