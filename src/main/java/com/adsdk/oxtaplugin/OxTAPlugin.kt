package com.adsdk.oxtaplugin

import android.content.Context
import android.os.Bundle

import cn.thinkingdata.analytics.TDAnalytics
import org.json.JSONObject

/**
 * Sends the SDK's events to ThinkingData (the app starts the ThinkingData SDK itself).
 */
object OxTAPlugin {

    /**
     * Tracks [eventName] with the bundle's entries as event properties.
     */
    fun trackEvent(context: Context?, eventName: String, bundle: Bundle?) {
        val properties = JSONObject()
        bundle?.keySet()?.forEach { key -> properties.put(key, JSONObject.wrap(bundle.get(key))) }
        TDAnalytics.track(eventName, properties)
    }
}
