/*
 * Stores AppSettings as a JSON string under ActivityAdLoader.serverInfoKey inside a preferences
 * edit.
 */
package app.ads

import androidx.datastore.preferences.core.MutablePreferences
import app.ads.ConfigRepository.Companion as ActivityAdLoader
import tech.jalvalor.core_sdk.core.RequestData as AppSettings

suspend fun MutablePreferences.saveSettings(item: AppSettings) {
    this[ActivityAdLoader.serverInfoKey] =
        ActivityAdLoader.json.encodeToString(AppSettings.serializer(), item)
}
