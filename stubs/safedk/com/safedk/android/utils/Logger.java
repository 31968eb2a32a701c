package com.safedk.android.utils;

import android.util.Log;

/* Stand-in for the SafeDK logger (not served by any registry here): only the members the project calls. */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
