package com.adsdk.oxfbplugin

import android.content.Context
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger

/**
 * Sends the SDK's events to Facebook app events (the app starts the Facebook SDK itself).
 */
object OxFBPlugin {

    /**
     * Logs [eventName] with [bundle] as its parameters.
     */
    fun trackEvent(context: Context?, eventName: String, bundle: Bundle?) {
        AppEventsLogger.newLogger(context!!).logEvent(eventName, bundle)
    }
}
