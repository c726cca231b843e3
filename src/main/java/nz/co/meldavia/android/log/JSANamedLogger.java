package nz.co.meldavia.android.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Logg tool that needs a logger reference and an identifying name.
 * This class is intended to support current logging, allowing an identifier (such as the name of the class that is logging)
 * to the logged so it can be differentiated from other logs to which it may be logged by some external utility.
 *
 */
public class JSANamedLogger implements JSALogger {

    @NonNull
    private String name;
    @NonNull
    private JSALogger logger;

    public JSANamedLogger(@NonNull String name, @NonNull JSALogger logger) {
        this.name = name;
        this.logger = logger;
    }

    @Override
    public final void warn(@NonNull String tag, @NonNull String message) {
        // Each method prefixes the tag with the name and passes the message through unchanged. For
        // example, name "Sync" with tag "net" logs under the tag "Sync: net".
        logger.warn(this.name + ": " + tag, message);
    }

    @Override
    public final void verbose(@NonNull String tag, @NonNull String message) {
        logger.verbose(this.name + ": " + tag, message);
    }

    @Override
    public final void error(@NonNull String tag, @NonNull String message) {
        logger.error(this.name + ": " + tag, message);
    }

    @Override
    public final void logError(@NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        logger.logError(this.name + ": " + tag, message, throwable);
    }

}
