package nz.co.meldavia.android.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme and resource helpers.
 */
public final class JSAResourceUtil {

    private JSAResourceUtil() {
    }

    /**
     * Resolves the theme's android:colorBackground; the value's type tells whether it is a
     * colour (TYPE_FIRST_COLOR_INT..TYPE_LAST_COLOR_INT, in data) or a resource (resourceId).
     */
    public static TypedValue resolveBackgroundColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value;
    }
}
