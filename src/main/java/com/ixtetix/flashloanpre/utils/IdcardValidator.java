/*
 * Normalises the input, then validates the 15-digit or the 18-digit form; the birth date must be a
 * real calendar date no later than now.
 */
package com.ixtetix.flashloanpre.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验：18 位（出生日期和末位校验码）或 15 位（出生日期）。
 */
public class IdcardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean isValid(String idcard) {
        if (idcard == null) {
            return false;
        }
        // Upper-casing lets a lower-case x pass as the check character.
        String id = idcard.trim().toUpperCase(Locale.US);
        if (id.matches("\\d{15}")) {
            // A 15-digit number carries a two-digit year at string positions 6–11, which is read
            // as 19yy.
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dX]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes the
        // expected last character; a remainder of 2 requires X.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects month 13 or February 30 instead of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
