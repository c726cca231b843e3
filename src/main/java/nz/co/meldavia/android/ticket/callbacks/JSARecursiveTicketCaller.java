package nz.co.meldavia.android.ticket.callbacks;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import nz.co.meldavia.android.ticket.JSATicketCallbacks;
import nz.co.meldavia.android.ticket.JSATicketCaller;

/**
 * An implementation of a {@link JSATicketCaller} which can wrap multiple
 * {@link JSATicketCallbacks} and call them all
 *
 *
 */
@SuppressWarnings("unused WeakerAccess")
public class JSARecursiveTicketCaller<T> implements JSATicketCaller<T> {

    /**
     * The list of callers to be called
     */
    @NonNull
    private final List<JSATicketCaller<T>> callers;

    /**
     * Callbacks to be called alongside those passed to each call
     */
    @Nullable
    private final JSATicketCallbacks<? super T> defaultCallbacks = null;

    /**
     * Constructs the class; the marker is ignored
     */
    private JSARecursiveTicketCaller(byte marker) {
        callers = new ArrayList<>();
    }

    /**
     * Constructs the class
     */
    public JSARecursiveTicketCaller() {
        this((byte) 0);
    }

    /**
     * Adds a new caller to the list of callers to call and returns this caller
     *
     * @param callbacks The callbacks to wrap.
     *
     * @return This caller
     */
    @NonNull
    public JSARecursiveTicketCaller<T> addCaller(@NonNull JSATicketCallbacks<? super T> callbacks) {
        // Each callbacks object is wrapped so that it is fired on its own handler.
        callers.add(new JSACallbackTicketCaller<>(callbacks));
        return this;
    }

    @Override
    final public void complete(@Nullable JSATicketCallbacks<? super T> callbacks) {
        JSATicketCaller<T> on = createCaller(callbacks);
        // combineCallbacks throws when both the per-call and default callbacks are null, which is
        // exactly when on is null, so it is skipped then.
        JSATicketCallbacks<T> onCallbacks = on != null ? combineCallbacks(on, callbacks) : null;

        // With no callers the counter in combineCallbacks would start at zero and a decrement
        // would never reach it, so on is fired directly.
        if (callers.size() == 0) {
            if (on != null) {
                on.complete(null);
            }
        } else {
            // Each caller reports into onCallbacks, and on fires once the last of them has done
            // so.
            for (JSATicketCaller<T> caller : callers) {
                caller.complete(onCallbacks);
            }
        }
    }

    @Override
    final public void succeed(@Nullable T result, @Nullable JSATicketCallbacks<? super T> callbacks) {
        JSATicketCaller<T> on = createCaller(callbacks);
        JSATicketCallbacks<T> onCallbacks = on != null ? combineCallbacks(on, callbacks) : null;

        if (callers.size() == 0) {
            if (on != null) {
                on.succeed(result, null);
            }
        } else {
            for (JSATicketCaller<T> caller : callers) {
                caller.succeed(result, onCallbacks);
            }
        }
    }

    @Override
    final public void fail(@NonNull Throwable e, @Nullable JSATicketCallbacks<? super T> callbacks) {
        JSATicketCaller<T> on = createCaller(callbacks);
        JSATicketCallbacks<T> onCallbacks = on != null ? combineCallbacks(on, callbacks) : null;

        if (callers.size() == 0) {
            if (on != null) {
                on.fail(e, null);
            }
        } else {
            for (JSATicketCaller<T> caller : callers) {
                caller.fail(e, onCallbacks);
            }
        }
    }

    @Override
    final public void cancel(@Nullable JSATicketCallbacks<? super T> callbacks) {
        JSATicketCaller<T> on = createCaller(callbacks);
        JSATicketCallbacks<T> onCallbacks = on != null ? combineCallbacks(on, callbacks) : null;

        if (callers.size() == 0) {
            if (on != null) {
                on.cancel(null);
            }
        } else {
            for (JSATicketCaller<T> caller : callers) {
                caller.cancel(onCallbacks);
            }
        }
    }

    /**
     * Creates the caller within the function call with the specified callbacks
     *
     * @param on The potential callbacks caller these are allowed to be null in which case
     *           the {@link #defaultCallbacks} will be used
     *
     * @return A temporary caller which can be used in the completed function
     */
    @Nullable
    private JSATicketCaller<T> createCaller(@Nullable JSATicketCallbacks<? super T> on) {

        JSATicketCaller<T> finalBack;

        // Null only when neither per-call nor default callbacks exist. When both do, a nested
        // recursive caller notifies each.
        if ((on == null) && (defaultCallbacks == null)) {
            finalBack = null;
        } else if (on == null) {
            finalBack = new JSACallbackTicketCaller<>(defaultCallbacks);
        } else if (defaultCallbacks == null) {
            finalBack = new JSACallbackTicketCaller<>(on);
        } else {
            JSARecursiveTicketCaller<T> tmp = new JSARecursiveTicketCaller<>();
            tmp.addCaller(on);
            tmp.addCaller(defaultCallbacks);
            finalBack = tmp;
        }
        return finalBack;
    }

    /**
     * Combines the callbacks provided with the callbacks returned by this
     * method
     *
     * @param on The caller whose methods should be called when all
     *           callbacks that need to execute have completed execution.
     * @param params The parameters passed to this instance which need to be
     *               sent to all registered callers.
     *
     * @return Combined callbacks object which allows the caller to only
     * trigger when all the callbacks have completed execution
     */
    @NonNull
    private JSATicketCallbacks<T> combineCallbacks(@NonNull final JSATicketCaller<T> on, @Nullable JSATicketCallbacks<? super T> params) {

        if ((defaultCallbacks == null) && (params == null)) {
            throw new IllegalStateException("on called caller cannot be non-null if there are no on called callbacks to call");
        }

        // Starts at the number of callers. Each report decrements it, and only the one reaching
        // zero fires on; with 3 callers, on fires on the third report.
        final AtomicInteger usageCount = new AtomicInteger(callers.size());
        // params cannot be null here when the defaults are null, given the check above.
        Handler handler = defaultCallbacks != null?defaultCallbacks.getHandler(): params.getHandler();

        return new JSASimpleTicketCallbacks<T>(handler) {

            @Override
            public final void onComplete() {

                // decrementAndGet is atomic, so reports arriving on different handler threads
                // still fire on exactly once.
                if (usageCount.decrementAndGet() == 0) {
                    // Null: no further callbacks are chained onto this final notification.
                    on.complete(null);
                }
            }

            @Override
            public final void onSuccess(@Nullable T result) {

                if (usageCount.decrementAndGet() == 0) {
                    // Only the result from the last report is forwarded.
                    on.succeed(result, null);
                }
            }

            @Override
            public final void onFailure(@NonNull Throwable e) {

                if (usageCount.decrementAndGet() == 0) {
                    on.fail(e, null);
                }
            }

            @Override
            public final void onCancel() {

                if (usageCount.decrementAndGet() == 0) {
                    on.cancel(null);
                }
            }
        };
    }
}
