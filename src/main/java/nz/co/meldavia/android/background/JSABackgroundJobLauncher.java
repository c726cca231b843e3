package nz.co.meldavia.android.background;

/**
 * Runs a background job in a specific way.
 *
 */
@Deprecated
public abstract class JSABackgroundJobLauncher {

    /**
     * Neither type declares methods; this class gives a concrete listener where one is required.
     */
    public static class SimpleAsyncTaskListener<Result> implements AsyncTaskListener<Result> {}

    /**
     * Allows another class to keep track of an async task
     *
     */
    public static interface AsyncTaskListener<Result> {
    }
}
