/*
 * Implements a suspend function type, so an instance can be passed directly as a suspend
 * (MutablePreferences) -> Unit transform, such as a DataStore edit block; any earlier value under
 * the config key is overwritten.
 */
package app.ads

import androidx.datastore.preferences.core.MutablePreferences
import tech.jalvalor.core_sdk.core.ConfigWrapper

// Writes a default ConfigWrapper into the stored config entry.
internal class PreferencesWriter : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[ConfigRepository.configKey] = ConfigRepository.json.encodeToString(ConfigWrapper.serializer(), ConfigWrapper())
    }
}
