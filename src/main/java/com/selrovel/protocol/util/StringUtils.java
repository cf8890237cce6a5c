package com.selrovel.protocol.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
