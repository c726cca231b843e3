/*
 * Exercises five ways to run a job: an AsyncTask wrapper, a default task fed by bundle params, a
 * multi-job task on handler threads, a task that delivers to its creating thread, and an intent
 * service. GreetJob keeps its last greeting in a static field and counts down a static latch. The
 * service test reads no return value, so it waits on that latch and then inspects the field. Tests
 * whose results are posted back to the main thread pump the Robolectric main looper in a polling
 * loop.
 */
package nz.co.meldavia.android.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class JSABackgroundJobTest {

    /** Greets the name in its bundle; fails without one, and its error result says so. */
    public static class GreetJob extends JSABackgroundJob.SimpleBackgroundJob<String> {
        static volatile String last;
        /**
         * Static, so every GreetJob instance shares this one latch, and the first execute of any
         * of them releases it.
         */
        static final CountDownLatch ran = new CountDownLatch(1);

        @Override
        public String execute(Context context, Bundle data, Handler handler) {
            // Dereferences data, so a run without a bundle fails here and goes to onError. The
            // second async assertion expects that failure as NullPointerException.
            last = "hello " + data.getString("name");
            ran.countDown();
            return last;
        }

        @Override
        public String onError(Context context, Exception exception) {
            // The error result is the exception's simple class name; a NullPointerException yields
            // "error NullPointerException".
            return "error " + exception.getClass().getSimpleName();
        }
    }

    public static class GreetService extends JSABackgroundJobIntentService<GreetJob> {
        @Override
        protected GreetJob createJob() {
            return new GreetJob();
        }
    }

    /**
     * Builds the one-key bundle that GreetJob reads.
     */
    private static Bundle name(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        return bundle;
    }

    @Test
    public void asyncTaskRunsJobWithBundleAndHandlesItsError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // get with a 5 s timeout blocks the test thread until the background run finishes. A run
        // that never finishes becomes a TimeoutException rather than a stuck test.
        assertEquals("hello kea", new JSABackgroundJobAsyncTask<>(new GreetJob(), context)
                .execute(name("kea")).get(5, TimeUnit.SECONDS));
        assertEquals("error NullPointerException", new JSABackgroundJobAsyncTask<>(new GreetJob(), context)
                .execute().get(5, TimeUnit.SECONDS));
    }

    @Test
    public void defaultTaskDeliversWhatAJobComputesFromItsBundleParams() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSAJob<String, String> job = new JSAJob<String, String>(context) {
            @Override
            public String compute() {
                return "hello " + params;
            }
        };
        Bundle bundle = new Bundle();
        // The job sees the value stored under "serializable_params" as params, so "kiwi" becomes
        // "hello kiwi".
        bundle.putSerializable("serializable_params", "kiwi");
        assertEquals("hello kiwi", new DefaultBackgroundJobTask(job, context).execute(new Bundle[] {bundle}).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void multiTaskRunsEachJobOnItsOwnThreadAndKeepsResultOrder() throws Exception {
        // The first method sleeps 200 ms and the second returns at once. The expected list puts
        // the slow result first, so results follow argument order, not finish order.
        JSABackgroundJobMultiAsyncTask task = new JSABackgroundJobMultiAsyncTask(RuntimeEnvironment.getApplication(),
                JSABackgroundJobMultiAsyncTask.ThreadType.HANDLER_THREAD,
                new JSABackgroundJobMultiAsyncTask.BackgroundJobMethod<String>() {
                    @Override
                    public String call() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                        return "slow " + Thread.currentThread().getName();
                    }
                },
                new JSABackgroundJobMultiAsyncTask.BackgroundJobMethod<String>() {
                    @Override
                    public String call() {
                        return "fast";
                    }
                });
        // The slow result carries its thread's name, which is the name the HANDLER_THREAD mode
        // gives its worker threads. Renaming those threads breaks this assertion.
        assertEquals(Arrays.asList("slow JSABackgroundJobMultiAsyncTask [MethodBackgroundJob]", "fast"),
                task.execute().get(5, TimeUnit.SECONDS));
    }

    @Test
    public void directedTaskDeliversResultToCreatingThread() throws Exception {
        // An array, so that the anonymous subclass can write into it: slot 0 holds the result and
        // slot 1 the name of the delivering thread.
        final String[] delivered = new String[2];
        new JSADirectedBackgroundJobAsyncTask<String>(new GreetJob(), RuntimeEnvironment.getApplication()) {
            @Override
            protected void onPostExecute(String result) {
                delivered[0] = result;
                delivered[1] = Thread.currentThread().getName();
            }
        }.execute(name("tui"));
        // Up to 100 rounds of 20 ms. Idling the main looper is what runs the posted onPostExecute.
        for (int i = 0; i < 100 && delivered[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("hello tui", delivered[0]);
        // Under Robolectric the test runs on the main looper's thread, so the main thread's name
        // is the creating thread's name.
        assertEquals(Looper.getMainLooper().getThread().getName(), delivered[1]);
    }

    @Test
    public void intentServiceRunsJobUnderWakeLockAndStops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GreetService.class).putExtra("bundle", name("weka"));
        // The bundle travels as the "bundle" extra. startCommand hands the intent to the service,
        // which runs the job off the test thread, hence the latch and polling below.
        GreetService service = Robolectric.buildService(GreetService.class, intent).create().startCommand(0, 1).get();

        assertTrue(GreetJob.ran.await(5, TimeUnit.SECONDS));
        // The latch fires inside execute, before the service finishes and stops itself, so the
        // stop is polled for separately, for up to 2 s.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
        assertEquals("hello weka", GreetJob.last);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The most recent wake lock is the one the test expects the service to hold during the job
        // and to have released by now.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(wakeLock.isHeld());
    }
}
