/*
 * Checks JRXSink, which routes feeds for the same key onto one shared source. The tests cover a
 * delayed release after the last feeder leaves, replay of a cached value for a limited time, and
 * removal of a key whose source failed. The sink works off the test thread, so the tests wait by
 * polling or awaitTerminalEvent.
 */
package nz.co.jallavia.android.sink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class JRXSinkTest {

    private static void await(AtomicBoolean flag) throws InterruptedException {
        // Polls at most 100 times 20 ms, about two seconds, and returns silently on timeout; the
        // assertion after it reports the failure.
        for (int i = 0; i < 100 && !flag.get(); i++) Thread.sleep(20);
    }

    private static <T> TestSubscriber<T> feed(JRXSink<String, T> sink, Observable<T> source) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        sink.feed("key", source).subscribe(subscriber);
        return subscriber;
    }

    @Test
    public void feedersShareOneSourceReleasedAfterTheBufferTimeout() throws InterruptedException {
        final AtomicInteger subscriptions = new AtomicInteger();
        final AtomicBoolean released = new AtomicBoolean();
        // never() keeps the source open, so only the sink's own release can unsubscribe it, and
        // the hooks count subscriptions and flag that release.
        Observable<Integer> source = Observable.<Integer>never().doOnSubscribe(new Action0() {
            @Override
            public void call() {
                subscriptions.incrementAndGet();
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                released.set(true);
            }
        });
        JRXSink<String, Integer> sink = new JRXSink<>(300, -1);
        Subscription first = sink.feed("key", source).subscribe(new TestSubscriber<Integer>());
        // The same key a second time must join the first source; the final count of 1 checks this.
        Subscription second = sink.feed("key", source).subscribe(new TestSubscriber<Integer>());
        // Subscribing to the source may happen on another thread, so the test waits for it before
        // unsubscribing.
        for (int i = 0; i < 100 && subscriptions.get() == 0; i++) Thread.sleep(20);

        first.unsubscribe();
        second.unsubscribe();
        // Read right after both feeders leave; it must be false, because release waits for the 300
        // given as the first constructor argument.
        boolean releasedAtOnce = released.get();
        await(released);

        assertEquals(1, subscriptions.get());
        assertFalse(releasedAtOnce);
        assertTrue(released.get());
    }

    @Test
    public void cachedValueIsReplayedUntilTheCacheTimeout() throws InterruptedException {
        // With 300 as the second argument, the first result is replayed for later feeds of the
        // same key for that long.
        JRXSink<String, String> sink = new JRXSink<>(0, 300);
        TestSubscriber<String> first = feed(sink, Observable.just("old"));
        first.awaitTerminalEvent(2, TimeUnit.SECONDS);
        // Fed within the cache time, so this gets "old" even though its own source gives "new".
        TestSubscriber<String> cached = feed(sink, Observable.just("new"));
        cached.awaitTerminalEvent(2, TimeUnit.SECONDS);
        // 600 ms is twice the 300 ms cache time, so the next feed is past expiry and subscribes
        // its new source.
        Thread.sleep(600);
        TestSubscriber<String> fresh = feed(sink, Observable.just("new"));
        fresh.awaitTerminalEvent(2, TimeUnit.SECONDS);

        first.assertValue("old");
        cached.assertValue("old");
        fresh.assertValue("new");
    }

    @Test
    public void sourceErrorRemovesTheRequest() {
        JRXSink<String, String> sink = new JRXSink<>(1000, -1);
        TestSubscriber<String> failed = feed(sink, Observable.<String>error(new IOException()));
        failed.awaitTerminalEvent(2, TimeUnit.SECONDS);
        // Even within 1000 the failed request must be gone, so this feed subscribes its own source
        // and gets "ok".
        TestSubscriber<String> retried = feed(sink, Observable.just("ok"));
        retried.awaitTerminalEvent(2, TimeUnit.SECONDS);

        failed.assertError(IOException.class);
        retried.assertValue("ok");
    }
}
