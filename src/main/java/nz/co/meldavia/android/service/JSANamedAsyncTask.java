package nz.co.meldavia.android.service;

import android.os.AsyncTask;

/**
 * An AsyncTask that names its worker thread after the task's class, for diagnostics.
 * Subclasses call super.doInBackground before doing their own work.
 */
public abstract class JSANamedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        Thread.currentThread().setName("JSANamedAsyncTask [" + getClass().getSimpleName() + "]");
        return null;
    }
}
