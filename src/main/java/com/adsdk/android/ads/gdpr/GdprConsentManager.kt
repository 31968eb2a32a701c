package com.adsdk.android.ads.gdpr

import android.content.Context
import com.adsdk.core.AdLog

/**
 * Keeps the application context for the consent flow and stores the GDPR tool chosen by remote
 * config.
 */
object GdprConsentManager {
    private const val PREFS_NAME = "PrilaRen_gdpr"
    private const val KEY_GDPR_TOOL = "gdpr_tool"

    var appContext: Context? = null
        private set

    /**
     * Keeps the application context; null is ignored.
     */
    @JvmStatic
    fun initialize(context: Context?) {
        if (context != null) {
            appContext = context.applicationContext
            AdLog.logDebug("GdprConsentManager initialized")
        }
    }

    /**
     * Stores the tool's value; null removes it. Nothing is stored before [initialize].
     */
    fun saveGdprTool(tool: GDPRTool?) {
        val prefs = appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) ?: return
        if (tool == null) {
            prefs.edit().remove(KEY_GDPR_TOOL).apply()
        } else {
            prefs.edit().putInt(KEY_GDPR_TOOL, tool.value).apply()
        }
    }
}
