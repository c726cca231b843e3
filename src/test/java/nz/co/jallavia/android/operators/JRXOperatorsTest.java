/*
 * Checks the two error operators applied with lift: one replaces a stream's error with a default
 * item and completes, the other passes on an error after a mapping function has replaced it.
 */
package nz.co.jallavia.android.operators;

import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import rx.functions.Func1;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class JRXOperatorsTest {

    @Test
    public void onErrorReturnValueReplacesTheErrorWithTheDefault() {
        TestSubscriber<Integer> subscriber = new TestSubscriber<>();
        // The source emits 1 and then fails, so the expected output is 1, then the default 0, then
        // completion with no error.
        Observable.just(1).concatWith(Observable.<Integer>error(new IOException()))
                .<Integer>lift(new OperatorOnErrorReturnValue<>(0)).subscribe(subscriber);

        subscriber.assertValues(1, 0);
        subscriber.assertCompleted();
        subscriber.assertNoErrors();
    }

    @Test
    public void onErrorThrowPassesTheMappedError() {
        final IllegalStateException mapped = new IllegalStateException();
        TestSubscriber<Integer> subscriber = new TestSubscriber<>();
        Observable.just(1).concatWith(Observable.<Integer>error(new IOException()))
                .<Integer>lift(new OperatorOnErrorThrow<Integer>(new Func1<Throwable, Throwable>() {
                    @Override
                    public Throwable call(Throwable e) {
                        // Only an IOException is swapped for mapped; any other error goes on
                        // unchanged.
                        return e instanceof IOException ? mapped : e;
                    }
                })).subscribe(subscriber);

        subscriber.assertValue(1);
        // assertSame shows the subscriber got the mapped object, not the IOException.
        assertSame(mapped, subscriber.getOnErrorEvents().get(0));
    }
}
