/*
 * Converts hex strings to bytes and encrypts or decrypts bytes with AES through javax.crypto. The
 * PKCS7 helpers fix the transformation to AES/ECB/PKCS7Padding, and the key bytes are wrapped in a
 * new AES SecretKeySpec on each call.
 */
package com.draretra.lib.crypt.aes

import java.util.Locale
import kotlin.experimental.or

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    fun toByteArray(hexString: String): ByteArray {
        val hexStr = hexString.lowercase(Locale.getDefault())
        // Two characters make one byte, so an odd trailing character is ignored; for example, "1a"
        // gives h = 1 and l = 10, which combine to byte 0x1A.
        val byteArray = ByteArray(hexStr.length / 2)
        var j = 0
        for (i in byteArray.indices) {
            val h = (hexStr[j].digitToIntOrNull(16) ?: 255).toByte()
            val l = (hexStr[j + 1].digitToIntOrNull(16) ?: 255).toByte()
            byteArray[i] = ((h.toInt() shl 4).toByte() or l)
            j+=2
        }

        return byteArray
    }

    fun encryptToBytePKCS7(keyBytes: ByteArray, plainText: ByteArray): ByteArray? {
        // cipherMode: "AES/ECB/PKCS7Padding"
        return encryptToByte(keyBytes, plainText, "AES/ECB/PKCS7Padding")
    }

    @Throws(Exception::class)
    fun encryptToByte(keyBytes: ByteArray?, data: ByteArray, transformation: String?): ByteArray? {
        // Any failure, such as an unknown transformation, a null key or a key of the wrong length,
        // is printed and returned as null.
        try {
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"))
            return cipher.doFinal(data)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    @Throws(Exception::class)
    fun decryptToBytePKCS7(keyBytes: ByteArray?, encrypted: ByteArray?): ByteArray? {
        return decryptToByte(keyBytes, encrypted, "AES/ECB/PKCS7Padding")
    }

    @Throws(Exception::class)
    fun decryptToByte(keyBytes: ByteArray?, encrypted: ByteArray?, transformation: String?): ByteArray? {
        // Unlike encryptToByte, nothing is caught here, so a bad key, bad padding or unknown
        // transformation throws to the caller.
        val secretKeySpec = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
        return cipher.doFinal(encrypted)
    }
}
