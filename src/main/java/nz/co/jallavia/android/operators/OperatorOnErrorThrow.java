/*
 * Replaces an upstream error with the Throwable returned by errorMapper, after first reporting the
 * original to the RxJava plugin error handler. Items and completion are forwarded unchanged.
 */
package nz.co.jallavia.android.operators;

import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.CompositeException;
import rx.functions.Func1;
import rx.plugins.RxJavaPlugins;

public final class OperatorOnErrorThrow<T> implements Observable.Operator {
    Func1<Throwable, ? extends Throwable> errorMapper;

    public OperatorOnErrorThrow(Func1<Throwable, ? extends Throwable> errorMapper) {
        this.errorMapper = errorMapper;
    }

    @Override
    public final Object call(Object o) {
        final Subscriber subscriber = (Subscriber) o;
        // This RxJava Subscriber constructor shares the downstream subscription list, so
        // unsubscription reaches upstream.
        return new Subscriber(subscriber) {
            @Override
            public final void onNext(Object t) {
                subscriber.onNext(t);
            }

            @Override
            public final void onError(Throwable e) {
                // Anything thrown by the handler, the mapper or the downstream onError is sent on
                // as a CompositeException holding the original error and the new one.
                try {
                    RxJavaPlugins.getInstance().getErrorHandler().handleError(e);
                    Throwable mapped = errorMapper.call(e);
                    subscriber.onError(mapped);
                } catch (Throwable ex) {
                    subscriber.onError(new CompositeException(Arrays.asList(e, ex)));
                }
            }

            @Override
            public final void onCompleted() {
                subscriber.onCompleted();
            }
        };
    }
}
