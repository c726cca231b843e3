/*
 * Wraps the write of one shared preference value in a Runnable, so it can be posted to any
 * executor or handler and runs only when invoked. The value's runtime type chooses the editor
 * call.
 */
package nz.co.meldavia.android.util;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Shared preference helpers.
 */
public final class JSAPreferenceUtil {

    private JSAPreferenceUtil() {
    }

    /**
     * Writes one value under a key when run. The value's type picks the editor method (String,
     * Integer, Long, Float, Boolean or Set of Strings); null removes the key.
     */
    public static class WriteSharedPreferenceRunable implements Runnable {

        private final SharedPreferences preferences;
        private final String key;
        /**
         * The value is stored by reference, so a Set changed after construction is written as it
         * stands when run executes.
         */
        private final Object value;

        public WriteSharedPreferenceRunable(SharedPreferences preferences, String key, Object value) {
            this.preferences = preferences;
            this.key = key;
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Each run opens a fresh editor, so running the object twice writes the value twice.
            SharedPreferences.Editor editor = preferences.edit();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Set) {
                // The cast is unchecked: a Set holding non-String elements is not rejected here.
                editor.putStringSet(key, (Set<String>) value);
            } else {
                throw new IllegalArgumentException("unsupported preference value type: " + value.getClass());
            }
            // apply updates the in-memory preferences at once, then writes them to disk in the
            // background without reporting failure.
            editor.apply();
        }
    }
}
