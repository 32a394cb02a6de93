/*
 * Null and blank checks; isBlank trims first, so a string of spaces such as "  " counts as blank.
 */
package com.valmeza.core.utils;

public class StringUtil {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * null、空串或只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
