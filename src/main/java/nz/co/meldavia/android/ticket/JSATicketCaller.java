package nz.co.meldavia.android.ticket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Fires the outcome of a ticketed operation at its callbacks, and at the callbacks passed to each
 * call when they are not null.
 *
 * @param <T> the result type
 */
public interface JSATicketCaller<T> {

    void complete(@Nullable JSATicketCallbacks<? super T> callbacks);

    void succeed(@Nullable T result, @Nullable JSATicketCallbacks<? super T> callbacks);

    void fail(@NonNull Throwable e, @Nullable JSATicketCallbacks<? super T> callbacks);

    void cancel(@Nullable JSATicketCallbacks<? super T> callbacks);
}
