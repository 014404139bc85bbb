// Part of the stand-in for the credit-reference SDK com.talk.personalcreditreport: standard Base64 text.
package com.talk.personalcreditreport.utils;

public class Base64 {
    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /** "" gives an empty array */
    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text == null ? "" : text);
    }
}
