/*
 * Starts the ad SDK and the GDPR consent manager when the app process starts, by running its setup
 * in a ContentProvider's onCreate, which Android calls before Application.onCreate. Any failure in
 * SDK setup is only logged, so consent setup still runs. The provider serves no data.
 */
package com.adsdk.android.ads.config

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.adsdk.android.ads.gdpr.GdprConsentManager
import com.adsdk.core.AdLog
import com.adsdk.core.SdkInitializer

class OxInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        AdLog.logDebug("OxInitProvider onCreate")
        try {
            // A failed cast, a null context or an error thrown by SDK setup lands in the catch
            // below.
            SdkInitializer.initialize((context as Application?)!!)
        } catch (e: Throwable) {
            AdLog.logDebug("OxInitProvider onCreate error: " + e.message)
        }
        GdprConsentManager.initialize(context)
        // Returning true tells Android the provider loaded.
        return true
    }

    /**
     * Every data operation below is a no-op that returns null or 0.
     */
    override fun query(uri: Uri, projection: Array<String?>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }
}
