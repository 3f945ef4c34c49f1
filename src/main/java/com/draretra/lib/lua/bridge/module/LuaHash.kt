/*
 * Computes a digest or HMAC for Lua callers and returns it as a two-value tuple holding the
 * encoded hash and an error slot. onExecute checks the argument count and unpacks the algorithm,
 * key, payload and output format as strings. htModuleHash then decodes the Base64 inputs, maps the
 * algorithm to a JCA name, hashes the payload and encodes the result. Failures never throw to Lua
 * and come back as an empty string plus a message.
 */
package com.draretra.lib.lua.bridge.module

import android.util.Base64

import cn.vimfung.luascriptcore.LuaMethodHandler
import cn.vimfung.luascriptcore.LuaTuple
import cn.vimfung.luascriptcore.LuaValue
import cn.vimfung.luascriptcore.LuaValueType

import java.security.MessageDigest

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 哈希计算方法
 */
class LuaHash : LuaMethodHandler {

    /**
     * Lua sees (hash, nil) on success and ("", message) on any failure, so scripts must test the
     * second value.
     */
    override fun onExecute(arguments: Array<out LuaValue>?): LuaValue {
        var sequence = LuaTuple()
        arguments ?: run {
            sequence.addReturnValue("")
            sequence.addReturnValue("params null")
            return LuaValue(sequence)
        }
        // Any count below four yields the size error, and arguments past the fourth are ignored.
        if (arguments.isEmpty() || arguments.size < 4) {
            sequence.addReturnValue("")
            sequence.addReturnValue("params size error")
        } else {
            val algorithm = arguments[0].toString()
            // algorithm: MD5  SHA1  SHA256  SHA512  HMAC-MD5  HMAC-SHA1 HMAC-SHA224 HMAC-SHA256 HMAC-SHA384 HMAC-SHA512
            val base64EncodedHashKey = arguments[1].toString()
            val base64EncodedPayload = arguments[2].toString()
            val outFormat = arguments[3].toString()
            sequence = htModuleHash(algorithm, base64EncodedHashKey, base64EncodedPayload, outFormat)
        }
        return LuaValue(sequence)
    }

    private fun htModuleHash(
        algorithm: String?, base64EncodedHashKey: String, base64EncodedPayload: String,
        hashResultFormat: String
    ): LuaTuple {
        val sequence = LuaTuple()
        try {
            val decodedData = Base64.decode(base64EncodedPayload, Base64.DEFAULT)
            // Maps the Lua-facing names to JCA names. Any other name, including null, throws and
            // ends up in the catch below as an error string.
            val digestAlgorithm = when (algorithm) {
                "MD5" -> "MD5"
                "SHA1" -> "SHA-1"
                "SHA256" -> "SHA-256"
                "SHA512" -> "SHA-512"
                "HMAC-MD5" -> "HmacMD5"
                "HMAC-SHA1" -> "HmacSHA1"
                "HMAC-SHA224" -> "HmacSHA224"
                "HMAC-SHA256" -> "HmacSHA256"
                "HMAC-SHA384" -> "HmacSHA384"
                "HMAC-SHA512" -> "HmacSHA512"
                else -> throw IllegalArgumentException("Unsupported algorithm: $algorithm")
            }
            // Only HMAC names decode the key, so plain digests accept any second argument. An
            // empty decoded key makes SecretKeySpec throw, which is reported as an error.
            val hash: ByteArray = if (digestAlgorithm.startsWith("Hmac")) {
                val decodedKey = Base64.decode(base64EncodedHashKey, Base64.DEFAULT)
                val secretKey = SecretKeySpec(decodedKey, digestAlgorithm)
                val mac = Mac.getInstance(digestAlgorithm)
                mac.init(secretKey)
                mac.doFinal(decodedData)
            } else {
                val digest = MessageDigest.getInstance(digestAlgorithm)
                digest.update(decodedData)
                digest.digest()
            }
            var sampleHashResult = ""
            // Only the exact string "hex" gives hex output, and every other format falls back to
            // Base64. Hex uses two lowercase digits per byte, so a 16-byte MD5 result becomes 32
            // characters.
            if (hashResultFormat == "hex") {
                sampleHashResult = hash.joinToString("") { "%02x".format(it) }.lowercase()
            } else {
                sampleHashResult = Base64.encodeToString(hash, Base64.DEFAULT)
            }
            // With Base64.DEFAULT, Android Base64 wraps lines with '\n', so newlines are stripped to
            // return one continuous string.
            sequence.addReturnValue(sampleHashResult.replace("\n", ""))
            sequence.addReturnValue(LuaValueType.Nil.value())
        } catch (e: Exception) {
            sequence.addReturnValue("")
            sequence.addReturnValue(e.toString())
        }
        return sequence
    }


}
