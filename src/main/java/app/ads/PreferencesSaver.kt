/*
 * Writes the current in-memory ad state, taken from several shared objects, into a
 * MutablePreferences as JSON strings, with one key per part. Each part is encoded with its own
 * serializer through the shared ConfigRepository.json. When a part is empty after filtering, its
 * key is removed rather than stored with an empty value, so a later read finds no entry instead of
 * an empty list. The dataKey entry is always removed at the end.
 */
package app.ads

import androidx.datastore.preferences.core.MutablePreferences
import app.ads.AdCache as AdCacheRegistry
import app.ads.AdEventReporter as InterstitialClickHandler
import java.util.concurrent.CopyOnWriteArrayList
import tech.jalvalor.core_sdk.core.AdInfo
import tech.jalvalor.core_sdk.core.ConfigWrapper

class PreferencesSaver(private val preferences: MutablePreferences) {

    suspend fun save() {
        preferences[ConfigRepository.userInfoKey] = ConfigRepository.json.encodeToString(UserInfoSerializer, AdCacheRegistry.mediationConfig)
        preferences[ConfigRepository.sdkDataKey] = ConfigRepository.json.encodeToString(SdkDataSerializer, AdEventTracker.sdkData)

        // Items whose counters are both zero are not persisted
        val config = AdEventTracker.adConfigState
        val items = AdEventTracker.adConfigState.items.backing.filter { item ->
            item.primaryCount != 0 || item.secondaryCount != 0
        }
        // The copy wraps the filtered list in a new CopyOnWriteArrayList, so the live
        // adConfigState keeps all of its items.
        val filteredConfig = config.copy(CopyOnWriteList(CopyOnWriteArrayList(items)))
        if (filteredConfig.items.backing.isEmpty()) {
            preferences.remove(ConfigRepository.serverDataKey)
        } else {
            preferences[ConfigRepository.serverDataKey] = ConfigRepository.json.encodeToString(ListWrapperSerializer, filteredConfig)
        }

        if (InterstitialClickHandler.cache.items.backing.isEmpty()) {
            preferences.remove(ConfigRepository.freqCapKey)
        } else {
            preferences[ConfigRepository.freqCapKey] = ConfigRepository.json.encodeToString(WrapperSerializer, InterstitialClickHandler.cache)
        }

        // Only enabled entries whose extras hold a String become AdInfo records; all other entries
        // are dropped.
        val adInfos = BidManager2.pendingBids.toList().mapNotNull { config ->
            if (config.enabled && config.extras is String) {
                AdInfo(config.name, config.adUnitId, config.extras as String, config.price, config.expiryTime, config.label)
            } else null
        }
        if (adInfos.isEmpty()) {
            preferences.remove(ConfigRepository.inAppBidKey)
        } else {
            val wrapper = ConfigWrapper()
            wrapper.items.backing.addAll(adInfos)
            preferences[ConfigRepository.inAppBidKey] = ConfigRepository.json.encodeToString(ConfigWrapperSerializer, wrapper)
        }

        preferences.remove(ConfigRepository.dataKey)
    }
}
