package com.mbridge.msdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.mbridge.msdk.out.SDKInitStatusListener;
import com.mbridge.msdk.out.Serving;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Mintegral SDK (not served by any registry here): only the members the project calls. */
/* Init needs the app id and key and a connected network (the real SDK fetches its settings);
   it reports on the main thread. Consent and do-not-track are kept as the app pushes them. */
public class MBridgeSDK {
    /** The consent last pushed: 1 given, 0 refused, -1 pushed without a status; null when none was. */
    public static volatile Integer consentStatus;
    public static volatile boolean doNotTrack;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        Serving.post(() -> {
            String appId = configuration.get("appId");
            if (appId == null || appId.isEmpty() || configuration.get("appKey") == null) {
                listener.onInitFail("appId or appKey is empty");
            } else if (network == null || !network.isConnected()) {
                listener.onInitFail("network is not available");
            } else {
                Serving.markInitialized();
                Log.i("MBridgeSDK", "initialized app " + appId + " (consent " + consentStatus + ", dnt " + doNotTrack + ")");
                listener.onInitSuccess();
            }
        });
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setConsentStatus(Context context) {
        consentStatus = -1;
    }

    public void setDoNotTrackStatus(Context context, boolean status) {
        doNotTrack = status;
    }
}
