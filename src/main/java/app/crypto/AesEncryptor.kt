/*
 * Builds the format that AesDecryptor reads. It AES-GCM encrypts the UTF-8 text under a fresh
 * random IV, prepends the IV, Base64-encodes the result with the URL-safe unpadded alphabet, and
 * gzips that text. The key comes from the call, not from the encryptionKey field.
 */
package app.crypto

import android.util.Base64

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.zip.GZIPOutputStream

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import network.ErrorLogger

class AesEncryptor(@JvmField val encryptionKey: ByteArray) {

    companion object {
        @JvmStatic
        fun encryptAndGzip(payloadJson: String, key: ByteArray): ByteArray = try {
            // AES-GCM with a random 12-byte IV, IV prepended, then Base64 and gzip
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val keySpec = SecretKeySpec(key, "AES")

            val iv = ByteArray(12)
            // Each call draws a new IV, because reusing an IV with the same key undermines GCM.
            SecureRandom().nextBytes(iv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, GCMParameterSpec(128, iv))

            val ciphertext = cipher.doFinal(payloadJson.toByteArray(Charsets.UTF_8))
            // For a 5-byte payload this gives 12 + 5 + 16 = 33 bytes, which Base64 encodes as 44
            // characters.
            val combined = iv + ciphertext

            val base64 =
                Base64.encodeToString(combined, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

            val bos = ByteArrayOutputStream()
            // use closes the gzip stream, which writes its trailer before bos is read.
            GZIPOutputStream(bos).use { gzip ->
                gzip.write(base64.toByteArray(Charsets.UTF_8))
            }
            bos.toByteArray()
        } catch (e: Throwable) {
            ErrorLogger.log("", e.toString(), "encryptAndGzip")
            ByteArray(1)
        }
    }
}
