/*
 * Runs a job through JSABackgroundJobAsyncTask with the base post-execute handling and does
 * nothing when the task is cancelled.
 */
package nz.co.meldavia.android.background;

import android.content.Context;

class DefaultBackgroundJobTask extends JSABackgroundJobAsyncTask {

    protected DefaultBackgroundJobTask(JSABackgroundJob job, Context context) {
        super(job, context);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Object o) {
    }
}
