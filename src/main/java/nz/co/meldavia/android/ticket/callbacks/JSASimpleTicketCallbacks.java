package nz.co.meldavia.android.ticket.callbacks;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import nz.co.meldavia.android.ticket.JSATicketCallbacks;

/**
 * Ticket callbacks fired on the given handler, doing nothing unless a subclass overrides them.
 *
 * @param <T> the result type
 */
public abstract class JSASimpleTicketCallbacks<T> implements JSATicketCallbacks<T> {

    private final Handler handler;

    /**
     * Without a handler the callbacks are fired on the calling thread.
     */
    protected JSASimpleTicketCallbacks() {
        this(null);
    }

    public JSASimpleTicketCallbacks(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final Handler getHandler() {
        return handler;
    }

    @Override
    public void onComplete() {}

    @Override
    public void onSuccess(@Nullable T result) {}

    @Override
    public void onFailure(@NonNull Throwable e) {}

    @Override
    public void onCancel() {}
}
