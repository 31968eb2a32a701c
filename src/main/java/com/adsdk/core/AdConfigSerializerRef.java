package com.adsdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that passes connectivity changes to the registered listeners.
 */
public class AdConfigSerializerRef {
    public static AdConfigSerializerRef instance;
    public List<NetworkChangeListener> listeners = new ArrayList<>();

    public static synchronized AdConfigSerializerRef getInstance() {
        if (instance == null) {
            instance = new AdConfigSerializerRef();
        }
        return instance;
    }

    /**
     * Listeners run in the order they were added. Adding or removing a listener during this loop
     * throws ConcurrentModificationException.
     */
    private void notifyNetworkChanged(boolean isConnected) {
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChanged(isConnected);
        }
    }

    /**
     * Each call starts a separate monitor, so calling it twice delivers every change twice.
     */
    public void registerNetworkChangeListener(Context context) {
        AdLog.logDebugWithTag("ConnectivityManager","ConnectivityEngine "+"registerNetworkChangeListener");
        ConnectivityMonitor connectivityMonitor = new ConnectivityMonitor(context);
        connectivityMonitor.startListening(isConnected -> {
            notifyNetworkChanged(isConnected);
        });
    }

    public void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }
    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }
}
