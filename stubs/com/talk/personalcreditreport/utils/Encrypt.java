// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport: the transport encryption of the
// credit-report SDK's requests and replies, AES/ECB/PKCS5 under a key the stand-in server shares, as URL-safe Base64.
package com.talk.personalcreditreport.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    private static final byte[] KEY = "kc_pcr_transport".getBytes(StandardCharsets.UTF_8);
    private static final Encrypt instance = new Encrypt();

    public static Encrypt getInstance() {
        return instance;
    }

    public String encryptParams(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptor(String cipherText) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(java.util.Base64.getUrlDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
