/*
 * Defines four levelled logging calls, each given a tag and a message; only logError also carries
 * a throwable, which may be null.
 */
package nz.co.meldavia.android.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Interface for JSA logging functionality.
 *
 */
public interface JSALogger {

    void warn(@NonNull String tag, @NonNull String message);
    void verbose(@NonNull String tag, @NonNull String message);
    void error(@NonNull String tag, @NonNull String message);
    void logError(@NonNull String tag, @NonNull String message, @Nullable Throwable throwable);

}
