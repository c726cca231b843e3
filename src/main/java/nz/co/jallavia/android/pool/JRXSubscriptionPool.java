/*
 * Keeps live subscriptions under integer ids so that unsubscribeAll can cancel them all at once.
 * The public subscribe adapts action callbacks to an Observer with a no-op completion. The
 * innermost subscribe attaches doOnTerminate and doOnUnsubscribe callbacks that drop the entry
 * from the map. Every method and callback synchronizes on the pool instance.
 */
package nz.co.jallavia.android.pool;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nz.co.meldavia.android.util.JSAObjectUtil;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

@SuppressWarnings({"unchecked", "unused"})
public final class JRXSubscriptionPool {
    private int nextId;
    private final Map<Integer, Subscription> subscriptions = new HashMap<>();

    @NonNull
    public final synchronized <T> Subscription subscribe(
            @NonNull Observable<T> observable,
            @NonNull Action1<? super T> onNextAction,
            @NonNull Action1<Throwable> onErrorAction) {
        return subscribe(observable, onNextAction, onErrorAction, new Action0() {
            @Override
            public final void call() {
            }
        });
    }

    @NonNull
    private synchronized <T> Subscription subscribe(@NonNull Observable<T> observable,
                                                    @NonNull final Action1<? super T> onNextAction,
                                                    @NonNull final Action1<Throwable> onErrorAction,
                                                    @NonNull final Action0 onCompletedAction) {
        return subscribe(observable, new Observer<T>() {
            @Override
            public final void onCompleted() {
                onCompletedAction.call();
            }

            @Override
            public final void onError(Throwable e) {
                onErrorAction.call(e);
            }

            @Override
            public final void onNext(T t) {
                onNextAction.call(t);
            }
        });
    }

    @NonNull
    private synchronized <T> Subscription subscribe(@NonNull Observable<T> observable, @NonNull Observer<? super T> observer) {
        // Ids start at 0 and go up by one for each subscription.
        final int id = nextId++;

        // Records whether the source finished or was unsubscribed inside subscribe itself, as a
        // synchronous source does. This keeps such an entry from being stored after its callback
        // already ran.
        final JSAObjectUtil.ObjectWrapper<Boolean> removed = new JSAObjectUtil.ObjectWrapper<>(false);
        final Subscription s = observable.doOnTerminate(new Action0() {
            @Override
            public final void call() {
                synchronized (JRXSubscriptionPool.this) {
                    subscriptions.remove(id);
                    removed.value = true;
                }
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public final void call() {
                synchronized (JRXSubscriptionPool.this) {
                    subscriptions.remove(id);
                    removed.value = true;
                }
            }
        }).subscribe(observer);

        if (!removed.value){
            subscriptions.put(id, s);
        }
        return s;
    }

    public final synchronized void unsubscribeAll() {
        // Iterates over a copy because each unsubscribe re-enters the monitor and removes its own
        // entry from the map.
        for (Subscription s : new ArrayList<>(subscriptions.values())) {
            s.unsubscribe();
        }
        // Drops any entry that is still present after the unsubscribe calls.
        subscriptions.clear();
    }
}
