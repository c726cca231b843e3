package nz.co.meldavia.android.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * A background job.
 *
 * @param <T> The return type of the job
 */
@Deprecated
public interface JSABackgroundJob<T> {

    /**
     * Runs the job and returns a value.
     * @param handler a handler that can be used for communication
     *                between consumers and producers running in
     *                different threads
     */
    T execute(Context context, Bundle data, Handler handler) throws Exception;

    /**
     * Runs the job and returns a value.
     * @param handler a handler that can be used for communication
     *                between consumers and producers running in
     *                different threads
     * @param process the process can be stopped in order to signal to
     *         the job that it should stop execution
     */
    T execute(Context context, Bundle data, Handler handler, JSAStoppableProcess process) throws Exception;

    /**
     * Handles an exception occurring during execution
     * and returns the result to use instead
     * @return the value to set as the result
     */
    T handleError(Context context, Exception exception);

    /**
     * An asynchronous job that must be terminated explicitly.
     * @param <T>
     */
    public static interface AsynchronousBackgroundJob<T> {

        /**
         * Called before execute with the terminator that ends the job. On success an asynchronous
         * job is finished only when that terminator's terminate() runs, not when execute returns.
         */
        void setTerminator(JobTerminator terminator);

        /**
         * Used to terminate asynchronous jobs.
         */
        public static interface JobTerminator {

            /**
             * Terminates the job
             */
            void terminate();
        }
    }

    /**
     * Base for asynchronous jobs. Execution and error handling come from SimpleBackgroundJob, and
     * the terminator given by the runner is kept in a public field for the job to call.
     */
    public static abstract class SimpleAsynchronousBackgroundJob<T>
            extends SimpleBackgroundJob<T>
            implements AsynchronousBackgroundJob<T> {

        public JobTerminator terminator;

        /**
         * Final, so a subclass cannot skip storing the terminator the runner relies on.
         */
        @Override
        public final void setTerminator(JobTerminator terminator) {
            this.terminator = terminator;
        }
    }

    /**
     * Default implementation that forwards the newer methods to the deprecated ones
     */
    public static abstract class SimpleBackgroundJob<T> implements JSABackgroundJob<T> {

        /**
         * @deprecated use {@link #execute(Context, Bundle, Handler, JSAStoppableProcess)}
         */
        @Deprecated
        public T execute(Context context, Bundle data, Handler handler) throws Exception {
            // Returns null unless overridden, so a subclass must override this or the
            // four-argument form to produce a result.
            return null;
        }

        /**
         * Forwards to the three-argument form; the process is dropped unless a subclass overrides
         * this.
         */
        public T execute(Context context, Bundle data, Handler handler, JSAStoppableProcess process) throws Exception {
            return execute(context, data, handler);
        }

        /**
         * @deprecated use {@link #handleError(Context, Exception)}
         */
        @Deprecated
        public T onError(Context context, Exception exception) {
            // The default error result is null.
            return null;
        }

        /**
         * Forwards to onError, so overriding either method gives the same behaviour.
         */
        public T handleError(Context context, Exception exception) {
            return onError(context, exception);
        }
    }

    /**
     * Runs jobs directly, logging and handling any exception they throw.
     */
    public static class Helper {

        /**
         * Runs the job without a handler or process
         */
        public static <T> T runJob(final JSABackgroundJob<T> job, final Context context, final Bundle data) {
            // The job receives a null handler and a null process.
            return runJob(job, context, data, null, null);
        }

        /**
         * Runs the job with the given handler and process
         */
        public static <T> T runJob(final JSABackgroundJob<T> job, final Context context, final Bundle data, Handler handler, JSAStoppableProcess process) {
            T result = null;
            // Checked before the try block, so a null job throws to the caller instead of being
            // logged.
            if (job == null) throw new IllegalArgumentException("job cannot be null");

            try {
                result = job.execute(context, data, handler, process);
            } catch (Exception e) {
                // Any exception from execute is logged against this interface and the job's class,
                // then replaced by the handleError result. An exception thrown by handleError
                // itself reaches the caller.
                JSALogUtil.logExceptionForClass("error handling background job [" + job.getClass().getSimpleName() + "]", e, JSABackgroundJob.class, job.getClass());
                result = job.handleError(context, e);
            }
            return result;
        }
    }
}
