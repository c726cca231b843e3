/*
 * Runs one job on an async task's background thread and returns its value as the task result. The
 * first bundle passed to execute goes to the job's four-argument execute, with the task itself as
 * the stoppable process. If the job throws, the exception is logged and the job's handleError
 * value is returned instead. The job sees itself as stopped once the task is cancelled.
 */
package nz.co.meldavia.android.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import nz.co.meldavia.android.service.JSANamedAsyncTask;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Runs a background job in an async task.
 *
 * @param <T> The return type of the job
 */
@Deprecated
public class JSABackgroundJobAsyncTask<T> extends JSANamedAsyncTask<Bundle, Void, T> implements JSAStoppableProcess {

    private final Handler handler;
    private final JSABackgroundJob<T> job;
    private final Bundle bundle;
    protected final Context context;

    @Override
    protected T doInBackground(Bundle... data) {
        return runInBackground(data);
    }

    public JSABackgroundJobAsyncTask(JSABackgroundJob<T> job, Context context) {
        // new Handler() binds to the constructing thread's looper, so the task must be created on
        // a thread that has one, such as the main thread.
        handler = new Handler();
        this.context = context.getApplicationContext();
        bundle = null;
        this.job = job;
    }

    private T runInBackground(Bundle... data) {
        T result;
        Bundle bundle = data.length != 0 ? data[0] : null;
        // When no bundle or a null one is given, the field is used; the constructor sets it to
        // null, so the job then receives null.
        bundle = bundle != null ? bundle : this.bundle;
        super.doInBackground(data);

        try {
            result = job.execute(context, bundle, handler, this);
        } catch (Exception e) {
            JSALogUtil.logExceptionForClass("error handling background job [" + job.getClass().getSimpleName() + "]", e, JSABackgroundJob.class, job.getClass());
            result = job.handleError(context, e);
        }
        return result;
    }

    @Override
    public final boolean isStopped() {
        return isCancelled();
    }
}
