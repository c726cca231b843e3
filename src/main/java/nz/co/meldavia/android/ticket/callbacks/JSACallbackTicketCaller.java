package nz.co.meldavia.android.ticket.callbacks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import nz.co.meldavia.android.ticket.JSATicketCallbacks;
import nz.co.meldavia.android.ticket.JSATicketCaller;
import nz.co.meldavia.android.util.JSAThreadUtil;

/**
 * Encapsulation used for notification of of {@link JSATicketCallbacks} allowing them to be fired from the same thread handler
 * specified within the callbacks {@link JSATicketCallbacks#getHandler()}
 *
 * @see JSATicketCaller
 *
 */
@SuppressWarnings("WeakerAccess unused")
public class JSACallbackTicketCaller<T> implements JSATicketCaller<T> {

    /**
     * The callbacks which need to be fired
     */
    @NonNull
    private final JSATicketCallbacks<? super T> callbacks;

    /**
     * If true then the routine which is calling the {@link JSATicketCallbacks}
     * should post the requests onto the {@link JSATicketCallbacks#getHandler()} handler instead of using the
     * {@link JSAThreadUtil#runOnHandler} method
     */
    private final boolean postViaHandler;

    /**
     * Constructs the caller
     *
     * @param callbacks The callbacks to which the requests are to be forwarded.
     */
    public JSACallbackTicketCaller(@NonNull JSATicketCallbacks<? super T> callbacks) {
        // Posting via the handler is always off, so every event goes through
        // JSAThreadUtil.runOnHandler.
        this(callbacks, (byte) 0);
    }

    /**
     * Constructs the caller; the marker is ignored and posting via the handler is always off
     */
    private JSACallbackTicketCaller(@NonNull JSATicketCallbacks<? super T> callbacks, byte marker) {
        this.callbacks = callbacks;
        this.postViaHandler = false;
    }

    /**
     * A null argument notifies only the wrapped callbacks. Both sets run on the wrapped callbacks'
     * handler.
     */
    @Override
    final public void complete(@Nullable final JSATicketCallbacks<? super T> callbacks) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The parameter shadows the field, so the wrapped callbacks are reached through
                // the outer this. They are told first, then the per-call ones.
                JSACallbackTicketCaller.this.callbacks.onComplete();
                if (callbacks != null) {
                    callbacks.onComplete();
                }
            }
        };
        // postViaHandler is false from every constructor, so only the runOnHandler branch is
        // taken.
        if (postViaHandler){
            JSACallbackTicketCaller.this.callbacks.getHandler().post(runnable);
        }else{
            JSAThreadUtil.runOnHandler(JSACallbackTicketCaller.this.callbacks.getHandler(), runnable);
        }
    }

    @Override
    final public void succeed(@Nullable final T result, @Nullable final JSATicketCallbacks<? super T> callbacks) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Same order as complete: the wrapped callbacks receive the result before the
                // per-call callbacks.
                JSACallbackTicketCaller.this.callbacks.onSuccess(result);
                if (callbacks != null) {
                    callbacks.onSuccess(result);
                }
            }
        };

        if (postViaHandler){
            JSACallbackTicketCaller.this.callbacks.getHandler().post(runnable);
        }else{
            JSAThreadUtil.runOnHandler(JSACallbackTicketCaller.this.callbacks.getHandler(), runnable);
        }
    }

    @Override
    final public void fail(@NonNull final Throwable e, @Nullable final JSATicketCallbacks<? super T> callbacks) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The throwable reaches the wrapped callbacks first, then the per-call callbacks,
                // if any.
                JSACallbackTicketCaller.this.callbacks.onFailure(e);
                if (callbacks != null) {
                    callbacks.onFailure(e);
                }
            }
        };

        if (postViaHandler){
            JSACallbackTicketCaller.this.callbacks.getHandler().post(runnable);
        }else{
            JSAThreadUtil.runOnHandler(JSACallbackTicketCaller.this.callbacks.getHandler(), runnable);
        }
    }

    @Override
    final public void cancel(@Nullable final JSATicketCallbacks<? super T> callbacks) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Cancellation follows the same order and handler as the other events.
                JSACallbackTicketCaller.this.callbacks.onCancel();
                if (callbacks != null) {
                    callbacks.onCancel();
                }
            }
        };

        if (postViaHandler){
            JSACallbackTicketCaller.this.callbacks.getHandler().post(runnable);
        }else{
            JSAThreadUtil.runOnHandler(JSACallbackTicketCaller.this.callbacks.getHandler(), runnable);
        }
    }
}
