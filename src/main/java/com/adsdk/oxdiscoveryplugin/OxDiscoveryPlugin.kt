package com.adsdk.oxdiscoveryplugin

import android.content.Context
import android.os.Bundle

import com.adsdk.android.ads.events.OxDiscoveryEventTracker

/**
 * Turns impression revenue into the app's value events: revenue is summed, and once the sum
 * reaches 0.01 it is sent as "Total_Ads_Revenue_001" (value and currency) and the sum starts again.
 */
object OxDiscoveryPlugin {
    private const val PREFS_NAME = "PrilaRen_discovery"
    private const val KEY_PENDING_REVENUE = "pending_revenue"
    private const val PARAM_KEY_REVENUE = "revenue"
    private const val EVENT_TOTAL_ADS_REVENUE_001 = "Total_Ads_Revenue_001"
    private const val THRESHOLD_001 = 0.01

    fun logMaxImpressionRevenue(context: Context?, bundle: Bundle?) {
        addRevenue(context, bundle)
    }

    fun logAdmobImpressionRevenue(context: Context?, bundle: Bundle?) {
        addRevenue(context, bundle)
    }

    /**
     * The sum is kept in the app's preferences, so it carries over restarts; no revenue, or none
     * above 0, changes nothing.
     */
    private fun addRevenue(context: Context?, bundle: Bundle?) {
        val revenue = bundle?.getDouble(PARAM_KEY_REVENUE) ?: return
        if (revenue <= 0) {
            return
        }
        val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) ?: return
        val pending = prefs.getFloat(KEY_PENDING_REVENUE, 0F) + revenue
        if (pending < THRESHOLD_001) {
            prefs.edit().putFloat(KEY_PENDING_REVENUE, pending.toFloat()).apply()
            return
        }
        prefs.edit().putFloat(KEY_PENDING_REVENUE, 0F).apply()
        val params = Bundle()
        params.putDouble("value", pending)
        params.putString("currency", "USD")
        OxDiscoveryEventTracker.getInstance().handlerEventValue(EVENT_TOTAL_ADS_REVENUE_001, params)
    }
}
