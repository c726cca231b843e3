/*
 * Null-safe check for an empty character sequence.
 */
package com.ixvidex.essentialnz.library.util;

public class ENZStringUtil {

    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }
}
