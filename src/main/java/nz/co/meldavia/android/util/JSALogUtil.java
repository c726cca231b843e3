package nz.co.meldavia.android.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Static logging helpers. The tag is taken from the given classes (their simple names joined by
 * "/"), or "JSA" when none is given. Timings are kept per key and report the milliseconds since the
 * key was last reset or logged.
 */
public final class JSALogUtil {

    private static final String DEFAULT_TAG = "JSA";

    private static final Map<String, Long> timings = new HashMap<>();

    private JSALogUtil() {
    }

    private static String tagFor(Class<?>... classes) {
        if (classes == null || classes.length == 0) {
            return DEFAULT_TAG;
        }
        StringBuilder tag = new StringBuilder();
        for (Class<?> cls : classes) {
            if (cls == null) continue;
            if (tag.length() > 0) tag.append('/');
            tag.append(cls.getSimpleName());
        }
        return tag.length() > 0 ? tag.toString() : DEFAULT_TAG;
    }

    public static void log(String message, String tag) {
        Log.d(tag != null ? tag : DEFAULT_TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void logException(String message, Throwable throwable) {
        Log.e(DEFAULT_TAG, String.valueOf(message), throwable);
    }

    public static void logException(String message, Throwable throwable, String tag) {
        Log.e(tag != null ? tag : DEFAULT_TAG, String.valueOf(message), throwable);
    }

    public static void logExceptionForClass(String message, Throwable throwable, Class<?>... classes) {
        Log.e(tagFor(classes), String.valueOf(message), throwable);
    }

    public static void logVerboseException(String message, Throwable throwable, Class<?>... classes) {
        Log.v(tagFor(classes), String.valueOf(message), throwable);
    }

    public static void logVerboseForClass(String message, Class<?>... classes) {
        Log.v(tagFor(classes), String.valueOf(message));
    }

    /**
     * Starts (or restarts) the timing kept for the class.
     */
    public static void resetTiming(Class<?> cls) {
        synchronized (timings) {
            timings.put(cls.getName(), SystemClock.elapsedRealtime());
        }
    }

    /**
     * Logs the milliseconds since the class's timing was last reset or logged, then restarts it.
     */
    public static void logElapsed(Class<?> cls, String message) {
        final long now = SystemClock.elapsedRealtime();
        final Long start;
        synchronized (timings) {
            start = timings.put(cls.getName(), now);
        }
        Log.v(tagFor(cls), message + (start != null ? " [" + (now - start) + " ms]" : " [timing started]"));
    }

    public static void removeTiming(String key) {
        synchronized (timings) {
            timings.remove(key);
        }
    }

    /**
     * Returns "Class.method" of the method that called the method calling this one.
     */
    public static String getCallerName() {
        return describe(stackElement(2));
    }

    /**
     * Logs which method called the method calling this one.
     */
    public static void logCaller() {
        Log.v(DEFAULT_TAG, describe(stackElement(1)) + " called by " + describe(stackElement(2)));
    }

    /**
     * Logs the method calling this one.
     */
    public static void logCurrentMethod() {
        Log.v(DEFAULT_TAG, describe(stackElement(1)));
    }

    /**
     * Returns the stack frame {@code depth} calls above the public method of this class that
     * called it (0 = that method itself), or null past the stack's end.
     */
    private static StackTraceElement stackElement(int depth) {
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is stackElement, stack[1] the public JSALogUtil method.
        final int index = depth + 1;
        return index < stack.length ? stack[index] : null;
    }

    private static String describe(StackTraceElement element) {
        if (element == null) return "unknown";
        String className = element.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + element.getMethodName();
    }
}
