/*
 * Runs a list of jobs at the same time, one thread per job, and returns their results as a list in
 * job order from the async task's background thread. Each job gets a TaskInfo holding the shared
 * results list, its own empty bundle, its index and the handler made on the constructing thread,
 * and writes its result into its own slot. On plain threads a job runs once and the thread ends.
 * On handler threads a ServiceHandler runs the job on the thread's looper, and the looper quits
 * when a synchronous job returns, when the job throws, or when an asynchronous job calls its
 * terminator. The background method joins every thread before returning.
 */
package nz.co.meldavia.android.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.service.JSANamedAsyncTask;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Runs jobs in parallel and collects the results
 */
@Deprecated
public class JSABackgroundJobMultiAsyncTask extends JSANamedAsyncTask implements JSAStoppableProcess {

    /**
     * Its size fixes the number of bundles, result slots and threads.
     */
    private List<JSABackgroundJob<?>> jobs;
    private List<Bundle> bundles;
    private Context context;
    /**
     * Shared by every job through TaskInfo; finishJob also dispatches through it.
     */
    private Handler handler;

    /**
     * The type of thread
     */
    public static enum ThreadType {
        /**
         * Each job runs through a ServiceHandler on its own looper thread, which lets asynchronous
         * jobs finish later through a JobTerminator.
         */
        HANDLER_THREAD,
        /**
         * Each job runs once through runJob, so no terminator is set and the thread ends when
         * execute returns.
         */
        THREAD
    }

    /**
     * A block of code that can be run as a background job
     */
    public static interface BackgroundJobMethod<T> {
        T call();
    }

    /**
     * A means to collect information for a task and use it properly
     * throughout its life
     */
    public static class TaskInfo {

        protected Context context;
        protected Handler handler;
        /**
         * Shared by all jobs of one run; each job writes only at its own index.
         */
        protected List<Object> results;
        protected JSABackgroundJob<?> job;
        protected Bundle bundle;
        protected int index;

        protected TaskInfo() {}
    }

    /**
     * How the thread for each job is created
     */
    private ThreadType threadType;

    /**
     * Each job gets its own empty bundle. The Handler binds to the looper of the constructing
     * thread, and only the application context is kept.
     */
    public JSABackgroundJobMultiAsyncTask(Context context, List<JSABackgroundJob<?>> jobs, ThreadType threadType) {
        this.context = context.getApplicationContext();
        this.handler = new Handler();
        this.jobs = jobs;
        this.threadType = threadType;

        // One bundle per index, so bundles.get(i) lines up with jobs.get(i); for three jobs the
        // list holds three separate empty Bundles.
        final BundleGenerator bundleGenerator = new BundleGenerator();
        bundles = new ArrayList<Bundle>(jobs.size());
        for (int i = 0; i < jobs.size(); i++) {
            bundles.add((Bundle) bundleGenerator.generate(i));
        }
    }

    /**
     * Runs each method as a job.
     */
    @SuppressWarnings("unchecked")
    public JSABackgroundJobMultiAsyncTask(Context context, ThreadType threadType, BackgroundJobMethod<?>... methods) {
        // Each method is wrapped in a MethodBackgroundJob, whose execute only calls method.call(),
        // so the bundle, context and handler go unused by such jobs.
        this(context, JSAArrayUtil.mapAll(Arrays.asList(methods), new MethodBackgroundJobMapper()), threadType);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The raw execute() passes an Object[], so the parameters, which are unused, are not cast.
        return runJobs();
    }

    private List<Object> runJobs(Void... voids) {

        // The list must hold one slot per job before any thread starts, since runJob stores with
        // set(index, ...), which fails on a missing index.
        List<Object> results = JSAArrayUtil.padWithNulls(new ArrayList<Object>(), jobs.size());
        List<Thread> threads = new ArrayList<Thread>(jobs.size());
        List<Bundle> bundles = this.bundles;

        // runJobs is called with no arguments, so the parent class receives an empty array.
        super.doInBackground(voids);

        try {
            // each job runs on its own thread
            for ( int i = 0; i < jobs.size(); i++ ) {

                final TaskInfo info = new TaskInfo();
                info.context = this.context;
                info.handler = this.handler;
                info.results = results;
                info.job = jobs.get(i);
                info.bundle = bundles.get(i);
                info.index = i;

                Thread thread;
                // Create a handler thread if necessary
                if ( threadType == ThreadType.HANDLER_THREAD ) {
                    // The thread name carries the job's class name, for logs and thread dumps.
                    HandlerThread handlerThread = new HandlerThread("JSABackgroundJobMultiAsyncTask ["+info.job.getClass().getSimpleName()+"]");
                    thread = handlerThread;

                    // getLooper waits for a started thread's looper; before start it returns null,
                    // so the order matters.
                    handlerThread.start();
                    ServiceHandler serviceHandler = new ServiceHandler(handlerThread.getLooper(),this);
                    // ServiceHandler reads only msg.obj, so the what code 0 is not inspected.
                    serviceHandler.sendMessage(serviceHandler.obtainMessage(0, info));

                // otherwise run the job on a plain thread
                } else {
                    thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses runJob, not runAsyncJob, so no terminator is set; a job
                            // exception is logged here after its handleError value is stored.
                            runJob(info, JSABackgroundJobMultiAsyncTask.this);
                        } catch (Exception e) {
                            JSALogUtil.logException("error running plain thread",e );
                        }
                    }});
                    thread.start();
                }
                threads.add(thread);
            }

            // wait until all the threads that we just started are finished
            for ( Thread thread : threads ) {
                // An interrupt skips waiting on that thread and moves on to the next, so results
                // may be returned before every slot is filled.
                try { thread.join(); } catch (InterruptedException e) {}
            }

        } catch(Exception e){
            // Any failure while starting threads is logged, and the partly filled list is still
            // returned.
            JSALogUtil.logExceptionForClass("error handling background job", e, JSABackgroundJob.class);
        }

        return results;

    }

    /**
     * Stores the job's result in its slot; on an exception it first stores handleError's value,
     * then rethrows so the caller can finish the job at once. If handleError itself throws, the
     * slot keeps its earlier value.
     */
    protected static void runJob(TaskInfo info, JSAStoppableProcess process) throws Exception {
        try {
            Object result = info.job.execute(info.context,info.bundle,info.handler,process);
            info.results.set(info.index,result);
        } catch (Exception e) {
            // set the result, throw the error
            info.results.set(info.index, info.job.handleError(info.context, e));
            throw e;
        }
    }

    /**
     * The terminator is built here, on the job's handler thread, so it records that thread as the
     * one to finish on.
     */
    protected static void runAsyncJob(TaskInfo info, JSAStoppableProcess process) throws Exception {
        JSABackgroundJob.AsynchronousBackgroundJob asyncJob = null;
        if ( info.job instanceof JSABackgroundJob.AsynchronousBackgroundJob ) {
            asyncJob = (JSABackgroundJob.AsynchronousBackgroundJob)info.job;
        }
        if ( asyncJob != null ) {
            asyncJob.setTerminator(new JSABackgroundJobMultiAsyncTask.JobTerminator(info));
        }
        runJob(info, process);
    }

    protected static void finishIfSynchronous(Looper looper, TaskInfo info) {
        if ( !(info.job instanceof JSABackgroundJob.AsynchronousBackgroundJob) ) {
            finishJob(looper, info);
        }
    }

    /**
     * Runs on the job's handler thread; quitting its looper ends that thread, which lets the join
     * in runJobs return.
     */
    protected static void finishJob(Looper looper, TaskInfo info) {
        Handler handler = info.handler;

        // dispatched synchronously on this thread before the looper quits
        Message message = handler.obtainMessage(0, info);
        handler.dispatchMessage(message);

        looper.quit();
    }

    @Override
    public final boolean isStopped() {
        return isCancelled();
    }

    public static final class ServiceHandler extends Handler {

        private final JSAStoppableProcess process;

        public ServiceHandler(Looper looper, JSAStoppableProcess toKill) {
            super(looper);
            process = toKill;
        }

        @Override
        public final void handleMessage(Message msg) {
            // If the job throws, finishJob still quits the looper, so the thread ends even for an
            // asynchronous job that never calls its terminator.
            final TaskInfo info = (TaskInfo) msg.obj;
            try {
                runAsyncJob(info, process);
                // Asynchronous jobs leave the looper running here; it quits only when their
                // JobTerminator.terminate reaches this thread.
                finishIfSynchronous(getLooper(), info);
            } catch (Exception e) {
                finishJob(getLooper(), info);
            }
        }
    }

    /**
     * Finishes a handler-thread job when the job calls terminate, from any thread.
     */
    public static final class JobTerminator implements JSABackgroundJob.AsynchronousBackgroundJob.JobTerminator {

        protected final TaskInfo info;
        protected boolean terminated;
        protected final int threadId;
        protected final Handler handler;

        protected JobTerminator(TaskInfo info) {
            this.info = info;
            // Must be built on the job's handler thread: it records that thread's id and binds its
            // Handler to that thread's looper, both of which terminate relies on.
            this.threadId = android.os.Process.myTid();
            this.handler = new Handler();
        }

        @Override
        public final void terminate() {
            if ( !terminated ) {
                int id = android.os.Process.myTid();
                // From another thread the call is posted to the job's thread and retried there,
                // since finishJob quits the looper of the thread it runs on.
                if ( id != threadId ) {

                    // run again on the thread that created this terminator
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            terminate();
                        }
                    });
                } else {
                    // The cast holds because the ids matched and the terminator was created on a
                    // handler thread in runAsyncJob.
                    HandlerThread handlerThread = (HandlerThread) Thread.currentThread();
                    Looper looper = handlerThread.getLooper();
                    JSABackgroundJobMultiAsyncTask.finishJob(looper, info);
                    // Set after finishing so later calls on this thread return without effect.
                    terminated = true;
                }
            }
        }
    }

    /**
     * Only the three-argument execute is overridden; the inherited four-argument one forwards to
     * it, so the method runs whichever one the caller uses.
     */
    public static class MethodBackgroundJob<T> extends JSABackgroundJob.SimpleBackgroundJob<T> {

        private final BackgroundJobMethod<T> method;

        public MethodBackgroundJob(BackgroundJobMethod<T> method) {
            this.method = method;
        }

        @Override
        public final T execute(Context context, Bundle data, Handler handler) throws Exception {
            return method.call();
        }

    }
}
