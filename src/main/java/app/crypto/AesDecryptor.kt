/*
 * Reverses AesEncryptor's pipeline: it gunzips the input, Base64-decodes it with the URL-safe
 * unpadded alphabet, splits off the IV, and AES-GCM decrypts the rest into UTF-8 text. Both
 * helpers are static and take the key per call, so neither reads the decryptionKey field. Errors
 * are logged and replaced by fallback values instead of being thrown.
 */
package app.crypto

import android.util.Base64

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import network.ErrorLogger

class AesDecryptor(@JvmField val decryptionKey: ByteArray) {

    companion object {

        @JvmStatic
        fun unzipAndDecrypt(
            compressed: ByteArray,
            key: ByteArray
        ): String = try {
            val decompressed = decompressGzip(compressed)
            val base64Decoded =
                Base64.decode(decompressed, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

            // Layout: 12-byte IV followed by ciphertext and GCM tag
            val iv = base64Decoded.sliceArray(0..11)
            // A 5-byte plaintext arrives as 33 decoded bytes: a 12-byte IV, 5 bytes of ciphertext
            // and a 16-byte tag. Input shorter than 12 bytes makes the IV slice throw, which lands
            // in the catch.
            val ciphertext = base64Decoded.sliceArray(12 until base64Decoded.size)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val keySpec = SecretKeySpec(key, "AES")
            val gcmSpec = GCMParameterSpec(128, iv)

            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec)

            // doFinal checks the 128-bit tag and throws on a wrong key or altered bytes, so either
            // case returns the fallback string.
            val decrypted = cipher.doFinal(ciphertext)

            decrypted.toString(Charsets.UTF_8)
        } catch (e: Throwable) {
            ErrorLogger.log("", e.toString(), "unzipAndDecrypt")
            ""
        }

        @JvmStatic
        fun decompressGzip(data: ByteArray): ByteArray {
            return try {
                ByteArrayOutputStream().use { outputStream ->
                    GZIPInputStream(data.inputStream()).use { gzipInputStream ->
                        gzipInputStream.copyTo(outputStream)
                    }
                    // The inner use closes the gzip stream before this read, so all copied bytes
                    // are in the buffer.
                    outputStream.toByteArray()
                }
            } catch (e: Throwable) {
                ErrorLogger.log("", e.toString(), "decompressGzip")
                ByteArray(1)
            }
        }
    }
}
