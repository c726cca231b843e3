package nz.co.meldavia.android.background;

import nz.co.meldavia.android.util.JSAArrayUtil;

/**
 * Maps a background job method to a background job
 */
class MethodBackgroundJobMapper implements JSAArrayUtil.MapFunction {
    @Override
    public final Object apply(Object in) {
        // The input must be a BackgroundJobMethod, or this throws ClassCastException. Each call
        // wraps a new job.
        JSABackgroundJobMultiAsyncTask.BackgroundJobMethod method = (JSABackgroundJobMultiAsyncTask.BackgroundJobMethod) in;
        return new JSABackgroundJobMultiAsyncTask.MethodBackgroundJob(method);
    }
}
