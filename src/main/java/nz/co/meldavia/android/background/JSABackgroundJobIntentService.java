package nz.co.meldavia.android.background;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import nz.co.meldavia.android.service.JSAAwakeIntentService;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSAThreadUtil;

/**
 * A service that is used specifically to run background jobs
 *
 */
@Deprecated
public abstract class JSABackgroundJobIntentService<J extends JSABackgroundJob<?>> extends JSAAwakeIntentService {

    /**
     * Runs on a JSAThreadUtil thread. The service class is instantiated once before startService,
     * so a class without an accessible no-argument constructor throws IllegalStateException there.
     */
    public static void start(final Context context, final Class<? extends JSABackgroundJobIntentService> serviceClass) {
        final Bundle bundle = null;
        JSAThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(context, serviceClass);
                // fails early if the service class cannot be instantiated
                JSABackgroundJobIntentService.instantiate(serviceClass);

                if ( bundle != null ) intent.putExtra("bundle",bundle);

                context.startService(intent);
            }
        });
    }

    /**
     * Both reflection failures become IllegalStateException, and the original cause is not kept.
     */
    static JSABackgroundJobIntentService instantiate(Class<? extends JSABackgroundJobIntentService> serviceClass){
        JSABackgroundJobIntentService service;
        try {
            service = serviceClass.newInstance();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("service cannot be instantiated");
        } catch (InstantiationException e) {
            throw new IllegalStateException("service cannot be instantiated");
        }
        return service;
    }


    /**
     * Creates the job that is run for each intent.
     */
    protected abstract J createJob();

    /**
     * Runs a new job with the intent's "bundle" extra on the intent's thread. A synchronous job
     * finishes the intent when it returns; an asynchronous one when its terminator is called, or at
     * once if it fails.
     */
    @Override
    protected final void onHandleIntent(Looper looper, Intent intent) {
        final J job = createJob();
        final Handler handler = new Handler(looper);
        JobTerminator terminator = null;

        if ( job instanceof JSABackgroundJob.AsynchronousBackgroundJob ) {
            terminator = new JobTerminator();
            terminator.intent = intent;
            terminator.service = this;
            terminator.threadId = android.os.Process.myTid();
            terminator.handler = handler;
            ((JSABackgroundJob.AsynchronousBackgroundJob) job).setTerminator(terminator);
        }

        boolean failed = false;
        try {
            job.execute(this, intent.getBundleExtra("bundle"), handler, null);
        } catch (Exception e) {
            failed = true;
            JSALogUtil.logExceptionForClass("error handling background job [" + job.getClass().getSimpleName() + "]", e, JSABackgroundJob.class, job.getClass());
            job.handleError(this, e);
        } finally {
            if ( terminator == null ) finishIntent(looper, intent);
            else if ( failed ) terminator.terminate();
        }
    }

    /**
     * Terminates an asynchronous job when the task is complete
     */
    public class JobTerminator implements JSABackgroundJob.AsynchronousBackgroundJob.JobTerminator {

        protected Intent intent;
        JSABackgroundJobIntentService service;
        protected boolean terminated;
        protected int threadId;
        protected Handler handler;

        /**
         * Once terminated, further calls do nothing. From any thread other than threadId it
         * reposts itself through handler, so finishIntent runs on the job's own thread; handler
         * must belong to that thread's looper.
         */
        @Override
        public final synchronized void terminate() {
            if ( !terminated ) {
                int id = android.os.Process.myTid();
                if ( id != threadId ) {

                    // run again on the job's thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            terminate();
                        }
                    });
                } else {
                    // The cast requires the job thread to be a HandlerThread.
                    HandlerThread handlerThread = (HandlerThread) Thread.currentThread();
                    service.finishIntentInSuper(handlerThread.getLooper(), intent);
                    // Set only after finishing, so if finishing throws, a later call can try
                    // again.
                    terminated = true;
                }
            }
        }

    }

    // calls the inherited implementation, bypassing any override
    private void finishIntentInSuper(Looper looper, Intent intent) {
        // The inner terminator cannot call super on the outer service, hence this private method.
        super.finishIntent(looper, intent);
    }

}
