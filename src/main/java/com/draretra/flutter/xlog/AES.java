package com.draretra.flutter.xlog;

import android.util.Base64;

import com.draretra.lib.crypt.aes.AESUtil;

import java.nio.charset.StandardCharsets;

/** AES-128 in ECB mode with the key's bytes; cipher text travels as Base64 text. */
public class AES {
    public static String encrypt(String data, String key) throws Exception {
        byte[] encrypted = AESUtil.INSTANCE.encryptToBytePKCS7(key128(key), data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] plain = AESUtil.INSTANCE.decryptToBytePKCS7(key128(key), Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] key128(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16) {
            throw new IllegalArgumentException("AES-128 needs a 16-byte key");
        }
        return bytes;
    }
}
