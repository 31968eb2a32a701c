package app.ads

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import tech.jalvalor.core_sdk.core.CacheConfig

/**
 * Stores DefaultAdConfigs' config as the JSON of CacheConfig's serializer; an empty file gives
 * the bundled default config, an unreadable one a CorruptionException.
 */
class DefaultAdConfigSerializer : Serializer<CacheConfig> {

    override val defaultValue: CacheConfig
        get() = DefaultAdConfigs.buildDefaultConfig()

    override suspend fun readFrom(input: InputStream): CacheConfig {
        try {
            return ConfigRepository.json.decodeFromString(
                CacheConfig.serializer(), input.readBytes().decodeToString())
        } catch (e: SerializationException) {
            throw CorruptionException("Cannot read the default ad config.", e)
        }
    }

    override suspend fun writeTo(t: CacheConfig, output: OutputStream) {
        output.write(ConfigRepository.json.encodeToString(CacheConfig.serializer(), t).encodeToByteArray())
    }
}
