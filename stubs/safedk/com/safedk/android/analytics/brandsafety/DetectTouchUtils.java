package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/* Stand-in for SafeDK's touch tracker (not served by any registry here): only the members the project calls. */
/* The real tracker ties touches to the ad network's creative; this one only logs them. */
public class DetectTouchUtils {
    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        Log.d("SafeDK", "touch on " + sdkPackage + " view, action " + event.getAction());
    }
}
