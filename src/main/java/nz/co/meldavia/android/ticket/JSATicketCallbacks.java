package nz.co.meldavia.android.ticket;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callbacks for the outcome of a ticketed operation, fired on {@link #getHandler()}.
 *
 * @param <T> the result type
 */
public interface JSATicketCallbacks<T> {

    /**
     * @return the handler whose thread the callbacks are fired on
     */
    Handler getHandler();

    void onComplete();

    void onSuccess(@Nullable T result);

    void onFailure(@NonNull Throwable e);

    void onCancel();
}
