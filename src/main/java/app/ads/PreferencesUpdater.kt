package app.ads

import androidx.datastore.preferences.core.MutablePreferences
import tech.jalvalor.core_sdk.core.CacheConfig as AdSettings

private class PreferencesUpdater(private val settings: AdSettings) {
    /**
     * Replaces any settings JSON already stored under that key in this same edit.
     */
    suspend fun update(preferences: MutablePreferences) {
        // Store the settings as JSON under the repository's key
        preferences[ConfigRepository.adUnitsKey] = ConfigRepository.json.encodeToString(AdSettings.serializer(), settings)
    }
}
