/*
 * Writes the given string under ConfigRepository.countryCodeKey when invoked as a suspend block
 * that edits preferences.
 */
package app.ads

import androidx.datastore.preferences.core.MutablePreferences

class SavePreferenceValue(private val value: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[ConfigRepository.countryCodeKey] = value
    }

}
