/*
 * Exercises the project's RxJava observable factories one per test: a fixed value, a
 * shared-preference key, a ticket caller bridge, a job with a parameter, and a background job with
 * its error handling. The recording helpers store what the observables report, and the assertions
 * compare those records or TestSubscriber events with the expected sequence.
 */
package nz.co.jallavia.android.observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.background.JSAJob;
import nz.co.meldavia.android.ticket.JSATicketCallbacks;
import nz.co.meldavia.android.ticket.JSATicketCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.Subscription;
import rx.observers.TestSubscriber;
import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class JRXObservablesTest {

    @Test
    public void valueObservableGivesEverySubscriberItsValue() {
        JRXValueObservable<String> value = JRXValueObservable.create("v");
        TestSubscriber<String> first = new TestSubscriber<>();
        TestSubscriber<String> second = new TestSubscriber<>();
        // Both subscribers receive the value, so it is not used up by the first.
        value.subscribe(first);
        value.subscribe(second);
        first.assertValue("v");
        second.assertValue("v");
    }

    @Test
    public void sharedPreferenceObservableFollowsItsKey() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("jrx", Context.MODE_PRIVATE);
        // 7 is the default, emitted because the key does not exist yet.
        JRXSharedPreferenceObservable<Integer> count = JRXSharedPreferenceObservable.createInteger(preferences, "count", 7);
        TestSubscriber<Integer> early = new TestSubscriber<>();
        count.subscribe(early);

        preferences.edit().putInt("count", 9).commit();
        // A change to another key must not reach count's subscribers; early's exact list of 7 and
        // 9 checks this.
        preferences.edit().putInt("other", 1).commit();
        // Preference change callbacks are posted to the main looper, so idling it delivers 9
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        TestSubscriber<Integer> late = new TestSubscriber<>();
        // A later subscriber starts from the current stored value, 9, without the earlier 7.
        count.subscribe(late);

        early.assertValues(7, 9);
        late.assertValue(9);
        assertNotNull(count);
    }

    /** Records what the ticket observable reports. */
    static final class RecordingCaller implements JSATicketCaller<Integer> {
        /**
         * Holds results, errors and the markers "complete" and "cancel" in call order.
         */
        final List<Object> calls = new ArrayList<>();
        public void complete(JSATicketCallbacks<? super Integer> c) { calls.add("complete"); }
        public void succeed(Integer result, JSATicketCallbacks<? super Integer> c) { calls.add(result); }
        public void fail(Throwable e, JSATicketCallbacks<? super Integer> c) { calls.add(e); }
        public void cancel(JSATicketCallbacks<? super Integer> c) { calls.add("cancel"); }
    }

    @Test
    public void ticketObservableReportsResultErrorOrRelease() {
        RecordingCaller caller = new RecordingCaller();
        // Only succeed(5) is expected from just(5, 6): the 6 and the completion leave no entry.
        JRXTicketObservable.create(Observable.just(5, 6), caller).subscribe(new TestSubscriber<Integer>());
        IOException failure = new IOException();
        // The error reaches fail with the same exception object; the list comparison checks this.
        JRXTicketObservable.create(Observable.<Integer>error(failure), caller).subscribe(new TestSubscriber<Integer>());
        Subscription pending = JRXTicketObservable.create(PublishSubject.<Integer>create(), caller).subscribe(new TestSubscriber<Integer>());
        // The subject never emits, so unsubscribing is the only event, and it becomes cancel.
        pending.unsubscribe();

        assertEquals(Arrays.<Object>asList(5, failure, "cancel"), caller.calls);
    }

    /** Doubles the number it was made with; needs that number. */
    static final class DoubleJob extends JSAJob<Integer, Integer> {
        final Integer param;
        /**
         * The parameter is kept on the job as well as passed to create in the test, so compute
         * multiplies the job's own copy.
         */
        DoubleJob(Integer param) { super(RuntimeEnvironment.getApplication()); this.param = param; }
        @Override public Integer compute() { return param * 2; }
    }

    @Test
    public void jobObservableComputesOrRejectsMissingParameters() {
        TestSubscriber<Integer> computed = new TestSubscriber<>();
        // 4 doubled gives 8, followed by completion.
        JRXJobObservable.create(new DoubleJob(4), 4).subscribe(computed);
        TestSubscriber<Integer> rejected = new TestSubscriber<>();
        // A null parameter is expected to end in IllegalStateException instead of reaching
        // compute.
        JRXJobObservable.create(new DoubleJob(null), (Integer) null).subscribe(rejected);

        computed.assertValue(8);
        computed.assertCompleted();
        rejected.assertError(IllegalStateException.class);
    }

    /** Returns "done" or throws, as asked; its error handler answers "handled". */
    static final class EchoJob extends JSABackgroundJob.SimpleBackgroundJob<String> {
        final Exception failure;
        EchoJob(Exception failure) { this.failure = failure; }
        @Override public String execute(Context context, Bundle data, Handler handler) throws Exception {
            // With a failure set, execute throws it instead of returning "done".
            if (failure != null) throw failure;
            return "done";
        }
        /**
         * This value is carried inside the error that SimpleOnExecute raises.
         */
        @Override public String onError(Context context, Exception exception) { return "handled"; }
    }

    @Test
    public void backgroundJobObservableRunsJobAndHandlesItsFailure() {
        Context context = RuntimeEnvironment.getApplication();
        IOException failure = new IOException("down");
        TestSubscriber<String> done = new TestSubscriber<>();
        JRXBackgroundJobObservable.create(context, new EchoJob(null), new JRXBackgroundJobObservable.SimpleOnExecute<EchoJob, String>()).subscribe(done);
        TestSubscriber<String> handled = new TestSubscriber<>();
        // SimpleOnExecute wraps the failure in OnExecuteException, and the exception's string
        // includes onError's result.
        JRXBackgroundJobObservable.create(context, new EchoJob(failure), new JRXBackgroundJobObservable.SimpleOnExecute<EchoJob, String>()).subscribe(handled);
        TestSubscriber<String> passed = new TestSubscriber<>();
        // The pass-through variant delivers the original exception object, which assertSame
        // checks.
        JRXBackgroundJobObservable.create(context, new EchoJob(failure), new JRXBackgroundJobObservable.SimplePassThroughExceptionOnExecute<EchoJob, String>()).subscribe(passed);

        done.assertValue("done");
        done.assertCompleted();
        handled.assertError(JRXBackgroundJobObservable.OnExecuteException.class);
        assertEquals(true, handled.getOnErrorEvents().get(0).toString().contains("handled result: handled"));
        assertSame(failure, passed.getOnErrorEvents().get(0));
    }
}
