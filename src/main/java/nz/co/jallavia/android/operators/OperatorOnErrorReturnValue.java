/*
 * Turns an upstream error into a single fallback item followed by completion. Items and completion
 * pass through until the first terminal event. On the first error, the operator reports it to the
 * RxJava plugin error handler, unsubscribes from upstream, emits defaultValue and completes.
 * Producer requests pass straight through to upstream.
 */
package nz.co.jallavia.android.operators;

import java.util.Arrays;

import rx.Observable;
import rx.Producer;
import rx.Subscriber;
import rx.exceptions.CompositeException;
import rx.exceptions.Exceptions;
import rx.plugins.RxJavaPlugins;

public final class OperatorOnErrorReturnValue<T> implements Observable.Operator {
    T defaultValue;

    public OperatorOnErrorReturnValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object call(Object o) {
        final Subscriber subscriber = (Subscriber) o;
        Subscriber parent = new Subscriber() {
            private boolean done = false;

            @Override
            public final void onNext(Object t) {
                if (!this.done) {
                    subscriber.onNext(t);
                }

            }

            @Override
            public final void onError(Throwable e) {
                // After a terminal event, a later error is rethrown only if fatal and is otherwise
                // dropped.
                if (this.done) {
                    Exceptions.throwIfFatal(e);
                } else {
                    this.done = true;

                    // If the handler or the downstream onNext throws, downstream gets both
                    // exceptions in a CompositeException and no onCompleted.
                    try {
                        RxJavaPlugins.getInstance().getErrorHandler().handleError(e);
                        // Unsubscribing before the fallback is emitted stops upstream from sending
                        // anything more.
                        this.unsubscribe();
                        subscriber.onNext(defaultValue);
                    } catch (Throwable ex) {
                        subscriber.onError(new CompositeException(Arrays.asList(e, ex)));
                        return;
                    }

                    subscriber.onCompleted();
                }
            }

            @Override
            public final void onCompleted() {
                if (!this.done) {
                    this.done = true;
                    subscriber.onCompleted();
                }

            }

            @Override
            public final void setProducer(final Producer producer) {
                subscriber.setProducer(new Producer() {
                    @Override
                    public final void request(long n) {
                        producer.request(n);
                    }
                });
            }
        };
        // Ties the parent to the downstream subscription, so a downstream unsubscribe also cancels
        // upstream.
        subscriber.add(parent);
        return parent;
    }
}
