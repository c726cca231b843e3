/*
 * Checks that one unsubscribeAll call on the pool ends every subscription it made, so a live
 * subject stops delivering and loses its observers.
 */
package nz.co.jallavia.android.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class JRXSubscriptionPoolTest {
    @Test
    public void unsubscribeAllCancelsLiveSubscriptions() {
        JRXSubscriptionPool pool = new JRXSubscriptionPool();
        PublishSubject<Integer> live = PublishSubject.create();
        final List<Integer> got = new ArrayList<>();
        Action1<Integer> add = new Action1<Integer>() {
            @Override
            public void call(Integer i) {
                got.add(i);
            }
        };
        // The error action does nothing, since neither source fails.
        Action1<Throwable> ignore = new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        };
        Subscription s = pool.subscribe(live, add, ignore);
        // just(1) delivers synchronously and completes, so the pool also holds a finished
        // subscription when everything is cancelled.
        pool.subscribe(Observable.just(1), add, ignore);
        live.onNext(2);

        pool.unsubscribeAll();
        // Sent after cancelling, 3 must not reach got; the expected list stops at 2.
        live.onNext(3);

        assertTrue(s.isUnsubscribed());
        // The pool must detach from the subject itself, not just ignore what it emits.
        assertFalse(live.hasObservers());
        assertEquals(Arrays.asList(1, 2), got);
    }
}
