/*
 * Mediation adapter helpers. getPlacementId reads placementId from the JSON in the "parameter"
 * server value and returns an empty string when it is missing or unparsable. buildAdError fixes
 * the error domain.
 */
@file:JvmName("MediationUtils")

package com.adsdk.core

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import org.json.JSONObject

fun MediationAdConfiguration.getPlacementId(): String {
    val raw = serverParameters.getString("parameter") ?: return ""
    return try {
        JSONObject(raw).getString("placementId")
    } catch (e: Exception) {
        ""
    }
}

fun buildAdError(code: Int, errorMessage: String): AdError {
    return AdError(code, errorMessage, "com.adsdk.customadapters.admob.admob2admob")
}
