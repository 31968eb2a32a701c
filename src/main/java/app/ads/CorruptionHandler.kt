/*
 * Maps any DataStore corruption exception to an empty preferences set, ignoring the exception's
 * details.
 */
package app.ads

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

internal object CorruptionHandler : (CorruptionException) -> Preferences {
    override fun invoke(exception: CorruptionException): Preferences {

        return emptyPreferences()
    }

}
