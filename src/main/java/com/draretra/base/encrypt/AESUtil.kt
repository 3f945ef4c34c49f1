/*
 * Wraps javax.crypto AES in ECB mode with PKCS7 padding and adds a hex-string-to-bytes helper.
 * Encryption catches any failure, prints it and returns null. Decryption lets exceptions from the
 * key, the cipher lookup or the padding reach the caller.
 */
package com.draretra.base.encrypt

import java.util.Locale
import kotlin.experimental.and
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    @Throws(Exception::class)
    fun encryptToBytePKCS7(keyBytes: ByteArray, plainText: ByteArray): ByteArray? {
        return encryptToByte(keyBytes, plainText, "AES/ECB/PKCS7Padding")
    }

    @Throws(Exception::class)
    fun encryptToByte(keyBytes: ByteArray?, data: ByteArray, transformation: String?): ByteArray? {
        try {
            val cipher = Cipher.getInstance(transformation)
            // The key length selects the AES variant (16, 24 or 32 bytes); any other length makes
            // cipher.init throw, which is caught below.
            val keySpec = SecretKeySpec(keyBytes, "AES")
            cipher.init(Cipher.ENCRYPT_MODE, keySpec)
            return cipher.doFinal(data)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    @Throws(Exception::class)
    fun decryptToBytePKCS7(keyBytes: ByteArray?, encrypted: ByteArray?): ByteArray {
        return decryptToByte(keyBytes, encrypted, "AES/ECB/PKCS7Padding")
    }

    @Throws(Exception::class)
    fun decryptToByte(keyBytes: ByteArray?, encrypted: ByteArray?, transformation: String?): ByteArray {
        val keySpec = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        // ECB takes no IV. A wrong key or corrupted input usually surfaces here as a padding
        // exception.
        return cipher.doFinal(encrypted)
    }

    fun toByteArray(hexString: String): ByteArray {
        val hex = hexString.lowercase(Locale.getDefault())
        // Odd-length input drops its last character, e.g. "0aF" yields one byte.
        val len = hex.length / 2
        val result = ByteArray(len)
        var i = 0
        for (k in 0 until len) {
            // Each pair becomes one byte with the first digit as the high nibble: "1f" gives 0x1F
            // (31).
            result[k] = ((hex[i].digitToIntOrNull(16) ?: 0xFF).toByte()).and(0xFF.toByte()).let { b ->
                val high = b.toInt()
                val low = hex[i + 1].digitToIntOrNull(16) ?: 0xFF
                ((high shl 4) or low).toByte()
            }
            i += 2
        }
        return result
    }
}
