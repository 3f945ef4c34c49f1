/*
 * Encrypts and decrypts text with AESUtil. The key and the data are both taken as UTF-8 bytes. The
 * cipher bytes travel as Base64 with NO_WRAP, so the text has no line breaks, and decrypt takes
 * exactly what encrypt gives back.
 */
package com.draretra.flutter.xlog;

import android.util.Base64;

import com.draretra.lib.crypt.aes.AESUtil;

import java.nio.charset.StandardCharsets;

/** AES-128 in ECB mode with the key's bytes; cipher text travels as Base64 text. */
public class AES {
    public static String encrypt(String data, String key) throws Exception {
        byte[] encrypted = AESUtil.INSTANCE.encryptToBytePKCS7(key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        // The input must be NO_WRAP Base64 of a cipher text made with the same key; otherwise
        // decoding or decryption throws.
        byte[] plain = AESUtil.INSTANCE.decryptToBytePKCS7(key.getBytes(StandardCharsets.UTF_8), Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
