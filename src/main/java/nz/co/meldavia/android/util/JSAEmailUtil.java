/*
 * Checks text against Android's email address pattern after trimming; null is never valid.
 */
package nz.co.meldavia.android.util;

import android.util.Patterns;

/**
 * Email address helpers.
 */
public final class JSAEmailUtil {

    private JSAEmailUtil() {
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }
}
