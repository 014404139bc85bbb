/*
 * Blank checks that trim first, so a whitespace-only string counts as blank. isTrimBlankNull also
 * treats the literal text null, for example " null ", as blank.
 */
package com.galsanex.gfd.tools;

public class StringUtils {
    /** 去掉首尾空白后不为空 */
    public static boolean isNotTrimBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** null、空白或文字 "null" */
    public static boolean isTrimBlankNull(String s) {
        return !isNotTrimBlank(s) || "null".equals(s.trim());
    }
}
