/*
 * Tracks the subscribers of a subject-like source as an immutable State snapshot, a terminated
 * flag plus an observer array, swapped atomically with compare-and-set. call wraps each incoming
 * Subscriber in a SubjectObserver and registers an unsubscribe hook that removes it. It then
 * installs a copy of the array with the newcomer appended, retrying if another thread changed the
 * state first. removeObserver runs the reverse copy-without loop. The onStart, onAdded and
 * onTerminated hooks run before registration, after a successful add, or instead of adding once
 * the state is terminated.
 */
package nz.co.jallavia.android.observable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import rx.Notification;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.subscriptions.Subscriptions;

final class SubjectSubscriptionManager<T> implements Observable.OnSubscribe {
    // "state" and "terminalValue" are looked up by name by the field updaters below
    volatile State<T> state = State.EMPTY;

    /**
     * Lets compare-and-set act on the volatile field directly, without a separate atomic object
     * per manager.
     */
    @SuppressWarnings("unchecked")
    static final AtomicReferenceFieldUpdater<SubjectSubscriptionManager, State> stateUpdater
            = AtomicReferenceFieldUpdater.newUpdater(SubjectSubscriptionManager.class, State.class, "state");
    boolean active = true;
    volatile Object terminalValue;
    @SuppressWarnings("unchecked")
    static final AtomicReferenceFieldUpdater<SubjectSubscriptionManager, Object> terminalUpdater
            = AtomicReferenceFieldUpdater.newUpdater(SubjectSubscriptionManager.class, Object.class, "terminalValue");

    /**
     * All three hooks default to no-op actions until a caller assigns its own.
     */
    Action1<SubjectObserver<T>> onStart = Actions.empty();
    Action1<SubjectObserver<T>> onAdded = Actions.empty();
    Action1<SubjectObserver<T>> onTerminated = Actions.empty();

    public SubjectSubscriptionManager() {
    }

    @Override
    public final void call(Object o) {
        Subscriber<? super T> s = (Subscriber) o;
        final SubjectObserver<T> observer = new SubjectObserver<T>(s);
        // The removal hook is attached before registration, so an unsubscribe at any later moment
        // reaches removeObserver.
        s.add(Subscriptions.create(new Action0() {
            @Override
            public final void call() {
                removeObserver(observer);
            }
        }));
        onStart.call(observer);
        // If the subscriber unsubscribed during onStart, registration is skipped entirely.
        if(!s.isUnsubscribed()) {
            boolean added = false;

                // Each pass reads a snapshot and builds an array one longer, then tries to swap it
                // in; on contention it retries with the fresh state. With 2 observers, the new
                // array has length 3 and the newcomer at index 2.
                while (true) {
                    State<T> current = this.state;
                    // A terminated state takes no new observers; onTerminated gets the chance to
                    // deliver the terminal event instead.
                    if (current.terminated) {
                        onTerminated.call(observer);
                        break;
                    }

                    int n = current.observers.length;
                    SubjectObserver<T>[] newObservers = new SubjectObserver[n + 1];
                    System.arraycopy(current.observers, 0, newObservers, 0, n);
                    newObservers[n] = observer;
                    State<T> next = new State(current.terminated, newObservers);
                    if (stateUpdater.compareAndSet(this, current, next)) {
                        onAdded.call(observer);
                        added = true;
                        break;
                    }
                }
            // An unsubscribe that ran between attaching the hook and the swap found nothing to
            // remove, so the observer is removed again here.
            if(added && s.isUnsubscribed()) {
                this.removeObserver(observer);
            }
            return;
        }
    }

    /**
     * Does nothing when the state is terminated or has no observers; otherwise it retries until
     * its copy without the observer is installed.
     */
    final void removeObserver(SubjectObserver<T> observer) {
                State<T> current;
                State<T> next;
                do {

                    current = this.state;
                    if (current.terminated) {
                        return;
                    }

                    SubjectObserver<T>[] oldObservers = current.observers;
                    int n = oldObservers.length;
                    // Shortcut when the observer is the only entry: the shared EMPTY state is used
                    // instead of a new array.
                    if (n == 1 && oldObservers[0] == observer) {
                        next = State.EMPTY;
                    } else if (n == 0) {
                        return;
                    } else {
                        SubjectObserver[] newObservers = new SubjectObserver[n - 1];
                        int j = 0;

                        // Keeps every entry except the observer. If a kept entry would land past
                        // n-1 slots, the observer was absent and the state is left as is. For
                        // example, with n=3 and no match, the third kept entry finds j==2 and
                        // returns.
                        for (int i = 0; i < n; ++i) {
                            SubjectObserver jObserver = oldObservers[i];
                            if (jObserver != observer) {
                                // the observer is not in the array
                                if (j == newObservers.length) {
                                    return;
                                }

                                newObservers[j++] = jObserver;
                            }
                        }

                        // j stays 0 only when every entry was this observer.
                        if (j == 0) {
                            next = State.EMPTY;
                        } else {
                            // The array shrinks when the observer appeared more than once: n=3
                            // with two matches gives j=1 and a one-element array.
                            if (j < newObservers.length) {
                                SubjectObserver[] newObservers2 = new SubjectObserver[j];
                                System.arraycopy(newObservers, 0, newObservers2, 0, j);
                                newObservers = newObservers2;
                            }
                            next = new State(current.terminated, newObservers);
                        }
                    }
                } while (next != current && !stateUpdater.compareAndSet(this, current, next));
    }

    /**
     * Forwards each event straight to the wrapped observer, and can replay a stored Notification
     * once through drain.
     */
    public final static class SubjectObserver<T> implements Observer<T> {
        final Observer<? super T> actual;
        boolean first = true;
        boolean isEmitting;
        List<Object> queue;

        public SubjectObserver(Observer<? super T> actual) {
            this.actual = actual;
        }

        @Override
        public final void onNext(T t) {
            actual.onNext(t);
        }

        @Override
        public final void onError(Throwable e) {
            actual.onError(e);
        }

        @Override
        public final void onCompleted() {
            actual.onCompleted();
        }

        /**
         * Lets only the first call through; after delivering nl it keeps emitting any batches left
         * in queue. The isEmitting flag is cleared on every exit path.
         */
        protected final void drain(Object nl) {
            synchronized (this) {
                if (!first || isEmitting) return;
                first = false;
                // Marked as emitting only when there is a notification to deliver.
                isEmitting = nl != null;
            }

            if (nl != null) {
                List<Object> queued = null;
                int counter = 1;
                boolean skipFinal = false;
                try {
                    while (true) {
                        if (queued != null) {
                            for (Object er : queued) {
                                emitNotification(er);
                            }
                        }

                        if (counter != 0) {
                            emitNotification(nl);
                            counter = 0;
                        }
                        // The queue is checked under the lock: null ends the loop, otherwise the
                        // batch is taken and the field cleared for the next pass.
                        synchronized (this) {
                        List<Object> queue = this.queue;
                            if (queue == null) {
                                isEmitting = false;
                                skipFinal = true;
                                return;
                            }
                            clearQueue();
                            queued = queue;
                        }
                    }
                } finally {
                    // Reached without skipFinal only when an emission threw, so the flag is reset
                    // there.
                    if (!skipFinal) {
                        synchronized (this) {
                            isEmitting = false;
                        }
                    }
                }
            }
        }

        private void clearQueue() {
            queue = null;
        }

        private void emitNotification(Object nl) {
            // A null entry is skipped rather than cast.
            if (nl == null) return;
            ((Notification<T>) nl).accept(actual);
        }
    }

    /**
     * Immutable snapshot; EMPTY and TERMINATED are shared instances that share one zero-length
     * array.
     */
    public static final class State<T> {

        final static SubjectObserver[] EMPTY_OBSERVERS = new SubjectObserver[0];

         final static State TERMINATED = new State(true, EMPTY_OBSERVERS);

         final static State EMPTY = new State(false, EMPTY_OBSERVERS);
        final boolean terminated;
        final SubjectObserver<T>[] observers;

        public State(boolean terminated, SubjectObserver<T>[] observers) {
            this.terminated = terminated;
            this.observers = observers;
        }
    }
}
