package com.belderix.ap25.openalib.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * With trim, text of white space alone counts as empty.
     */
    public static boolean isNotEmpty(String s, boolean trim) {
        return !isEmpty(trim && s != null ? s.trim() : s);
    }
}
