/*
 * Validates a phone number with one whole-string regex; null returns false.
 */
package com.ixtetix.flashloanpre.utils;

public class CheckPhone {

    /** 11 位手机号，1 开头，第二位 3-9 */
    public static boolean isMobileNo(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
