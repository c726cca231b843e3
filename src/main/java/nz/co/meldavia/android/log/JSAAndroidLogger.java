/*
 * Sends each logging call straight to android.util.Log at the matching level. Warn, verbose and
 * error come from the interface, and static info and debug helpers need no instance. getInstance
 * hands out one lazily made shared object.
 */
package nz.co.meldavia.android.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * A log tool built on Android logging functionality.
 *
 */
public class JSAAndroidLogger implements JSALogger {

    private static JSAAndroidLogger instance;

    public static void info(@NonNull String tag, @NonNull String message) {
        Log.i(tag, message);
    }

    public static void debug(@NonNull String tag, @NonNull String message) {
        Log.d(tag, message);
    }

    @Override
    public final void warn(@NonNull String tag, @NonNull String message) {
        Log.w(tag, message);
    }

    @Override
    public final void verbose(@NonNull String tag, @NonNull String message) {
        Log.v(tag, message);
    }

    @Override
    public final void error(@NonNull String tag, @NonNull String message) {
        Log.e(tag, message);
    }

    @Override
    public final void logError(@NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * Synchronized so two threads making the first call cannot each build an instance; later calls
     * return the stored one.
     */
    @NonNull
    public static synchronized JSAAndroidLogger getInstance() {
        if (instance == null) {
            instance = new JSAAndroidLogger();
        }
        return instance;
    }
}
