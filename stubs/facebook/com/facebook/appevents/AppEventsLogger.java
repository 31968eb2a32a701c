package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/* Stand-in for the Facebook SDK's app events (not used from a registry here): only the members the project calls. */
/* The real SDK uploads events to Facebook; this one logs them. */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("FacebookAppEvents", "logEvent " + eventName + " " + parameters);
    }
}
