/*
 * Encrypts request parameters and decrypts response payloads with a key shared with the server;
 * the single shared instance holds no cipher state, because every call builds a fresh Cipher.
 */
package com.ixtetix.flashloanpre.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据的 AES 加解密（AES/ECB/PKCS5Padding，密钥取 key 的 UTF-8 字节补齐或截成 16 字节，密文为 Base64）。
 */
public class AESUtil {
    private static final AESUtil instance = new AESUtil();

    public static AESUtil getInstance() {
        return instance;
    }

    private Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A key longer than 16 UTF-8 bytes loses its tail, so two keys that differ only after byte
        // 16 encrypt identically.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
        return cipher;
    }

    public String encrypt(String key, String plain) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String key, String cipherText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
    }
}
