package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * The AES key that the config payloads are encrypted with (AdCache.decrypt). No key ships with
 * the SDK: it comes from the system property "crackle.aes.key" (16, 24 or 32 characters); without
 * it every decrypt fails and the stored config stays in use.
 */
@Keep
object CryptoKeys {
    fun aesKey(): String = System.getProperty("crackle.aes.key", "")
}
