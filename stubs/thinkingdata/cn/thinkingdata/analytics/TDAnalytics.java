package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

/* Stand-in for the ThinkingData analytics SDK (not served by any registry here): only the members the project calls. */
/* The real SDK uploads events to the app's ThinkingData server; this one logs them. */
public class TDAnalytics {

    public static void track(String eventName, JSONObject properties) {
        Log.i("ThinkingData", "track " + eventName + " " + properties);
    }
}
