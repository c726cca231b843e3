package nz.co.meldavia.android.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import nz.co.meldavia.android.os.JSADirectedAsyncTask;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Runs a background job in a directed async task.
 *
 * @param <T> The return type of the job
 */
@Deprecated
public class JSADirectedBackgroundJobAsyncTask<T> extends JSADirectedAsyncTask<Bundle, Void, T> implements JSAStoppableProcess {

    protected JSABackgroundJob<T> job;
    protected Context context;
    protected Handler handler;
    protected Bundle bundle;

    /**
     * The Handler binds to the looper of the constructing thread. Only the application context is
     * kept.
     */
    public JSADirectedBackgroundJobAsyncTask(JSABackgroundJob<T> job, Context context) {
        this.job = job;
        this.context = context.getApplicationContext();
        this.handler = new Handler();
    }

    @Override
    protected final T doInBackground(Bundle... params) {
        return runInBackground(params);
    }



    private T runInBackground(Bundle... data) {

        // Appends the class name to the worker thread's name, for diagnostics.
        Thread.currentThread().setName(Thread.currentThread().getName() + " [" + (getClass().getSimpleName()) + "]");
        T result;

        // The first argument wins; with no argument or a null one, the bundle field is used.
        Bundle bundle = data.length != 0 ? data[0] : null;
        bundle = bundle != null ? bundle : this.bundle;

        try {
            result = job.execute(context, bundle, handler, this);
        } catch (Exception e) {
            // unexpected error
            JSALogUtil.logExceptionForClass("error handling background job [" + job.getClass().getSimpleName() + "]", e, JSABackgroundJob.class, job.getClass());
            result = job.handleError(context, e);
        }

        return result;
    }

    @Override
    public final boolean isStopped() {
        // Uses the parent's cancelled flag rather than isCancelled().
        return cancelled.get();
    }
}
