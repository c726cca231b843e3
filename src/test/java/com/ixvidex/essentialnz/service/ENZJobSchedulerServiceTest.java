/*
 * Checks that a persistent, network-requiring job queued offline through the app's JobManager is
 * handed to the framework JobScheduler with ENZJobSchedulerService as its service. It then checks
 * that the job runs once when the service is started for it with the network back. Queuing is
 * asynchronous, so the test polls the scheduler and the run counter.
 */
package com.ixvidex.essentialnz.service;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ixvidex.essentialnz.TestApp;
import java.util.concurrent.atomic.AtomicInteger;
import nz.co.braranex.android.util.JDHInjectUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENZJobSchedulerServiceTest {
    /**
     * Counts onRun calls; static because the test holds no reference to the job instance the queue
     * runs.
     */
    static final AtomicInteger runs = new AtomicInteger();

    /** A saved job that needs the network, like a sync queued while offline. */
    static class NetworkJob extends Job {
        NetworkJob() {
            // Priority 1; requireNetwork keeps the job from running offline, and persist stores it
            // so it can be scheduled with the framework.
            super(new Params(1).requireNetwork().persist());
        }

        @Override public void onAdded() {}
        @Override public void onRun() { runs.incrementAndGet(); }
        @Override protected void onCancel(int reason, @Nullable Throwable throwable) {}
        /**
         * CANCEL means a run that throws is not retried.
         */
        @Override protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable t, int runCount, int maxRunCount) {
            return RetryConstraint.CANCEL;
        }
    }

    @Test
    public void anOfflineJobIsScheduledWithTheFrameworkAndRunByTheAppsService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestApp.setNetwork(null);
        JDHInjectUtil.getInstance(app, JobManager.class).addJobInBackground(new NetworkJob());
        final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // addJobInBackground returns at once, so the test polls until a job is pending.
        TestApp.waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo info = scheduler.getAllPendingJobs().get(0);
        assertEquals(ENZJobSchedulerService.class.getName(), info.getService().getClassName());
        // Still offline, so the job has not run.
        assertEquals(0, runs.get());

        // The network is back and the framework starts the app's service for the scheduled job.
        TestApp.setNetwork(ConnectivityManager.TYPE_WIFI);
        ENZJobSchedulerService service = Robolectric.setupService(ENZJobSchedulerService.class);
        // The parameters carry the pending job's id and extras, as the framework passes on start;
        // the other arguments are null, false or zero.
        service.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        TestApp.waitFor(() -> runs.get() == 1);
    }
}
