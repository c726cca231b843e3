package nz.co.meldavia.android.os;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An asynchronous task whose result is directed to the handler of the thread that created it,
 * rather than always to the main thread. It must be created on a thread with a looper.
 */
public abstract class JSADirectedAsyncTask<Params, Progress, Result> {

    /**
     * Set by {@link #cancel()}; a cancelled task delivers its result to onCancelled instead.
     */
    protected final AtomicBoolean cancelled = new AtomicBoolean();

    private final Handler handler = new Handler();

    /**
     * Runs on a background thread.
     */
    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {}

    protected void onPostExecute(Result result) {}

    protected void onCancelled(Result result) {}

    public final boolean cancel() {
        return cancelled.compareAndSet(false, true);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    @SafeVarargs
    public final JSADirectedAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public final JSADirectedAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled.get()) onCancelled(result);
                        else onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
