package app.ads

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import tech.jalvalor.core_sdk.core.AdSource
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.CacheConfig
import tech.jalvalor.core_sdk.core.FreqCap
import tech.jalvalor.core_sdk.core.ObjectInfo

/**
 * The stored config goes through the hand-written serializers: what is written is read back the
 * same, and fields the stored JSON lacks keep their defaults.
 */
class ConfigModelTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun storedConfigReadsBackTheSame() {
        val unit = AdUnitInfo(
            a = "Interstitial", c = "/1/INT_1", f = 0.5, h = wrap(listOf("3", "14")),
            q = wrap(listOf(AdSource("3", 1.25, 0.5, 0.0, true, "x", 1, 9))), aq = 77L, bg = true, bs = "z"
        )
        val config = CacheConfig(a = true, b = wrap(listOf(unit)), c = 123L, d = wrap(listOf("3")), p = "s3=key", y = 2)
        val text = json.encodeToString(CacheConfig.serializer(), config)
        // CopyOnWriteList compares by identity, so the configs are compared in their stored form.
        val read = json.decodeFromString(CacheConfig.serializer(), text)
        assertEquals(text, json.encodeToString(CacheConfig.serializer(), read))
        assertEquals(1.25, read.b[0].q[0].b, 0.0)

        val partial = json.decodeFromString(CacheConfig.serializer(), """{"p":"s3=k","b":[{"a":"Native"}],"zz":1}""")
        val expected = CacheConfig(p = "s3=k", b = wrap(listOf(AdUnitInfo(a = "Native"))))
        assertEquals(json.encodeToString(CacheConfig.serializer(), expected), json.encodeToString(CacheConfig.serializer(), partial))

        // The frequency caps keep each unit's impression times in order.
        val caps = FreqCap(wrap(listOf(ObjectInfo("/1/INT_1", ConcurrentQueueCollection(ConcurrentLinkedQueue(listOf(5L, 9L)))))))
        val stored = json.encodeToString(FreqCap.serializer(), caps)
        assertEquals(listOf(5L, 9L), json.decodeFromString(FreqCap.serializer(), stored).frequencyCaps[0].timestamps.toList())
    }
}
