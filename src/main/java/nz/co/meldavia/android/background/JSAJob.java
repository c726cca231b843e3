package nz.co.meldavia.android.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * A job that extracts its parameters from the given bundle and then
 * computes its result.
 */
public abstract class JSAJob<P,T> extends JSABackgroundJob.SimpleBackgroundJob<T> {

    /**
     * The context given at construction; the context passed to execute is not used.
     */
    final protected Context context;

    /**
     * The parameters extracted from the bundle before compute runs; null when none were given.
     */
    protected P params;

    protected JSAJob(Context context){
        this.context = context;
    }

    /**
     * Performs the computation for the job on the caller's thread.
     * @return T computed result
     * @throws Exception if unable to compute a result
     */
    @Nullable
    public abstract T compute() throws Exception;

    /**
     * @param context Context used in the Application lifecycle.
     * @param data Bundle of parameters used in the computation.
     * @param handler Handler given to the job.
     * @return Returns a result of type T if provided.
     * @throws Exception Throws exception if unable to compute the result.
     * @deprecated use {@link #execute(Context, Bundle, Handler, JSAStoppableProcess)}
     */
    @Deprecated
    @Nullable
    @Override
    public final T execute(Context context, Bundle data, Handler handler) throws Exception {
        params = extractParams(data);

        return compute();
    }

    /**
     *
     * @param context Context used in the Application lifecycle.
     * @param data Bundle of parameters used in the computation.
     * @param handler Handler given to the job.
     * @param process Provides a means of stopping execution on this task.
     * @return Returns a result of type T if provided.
     * @throws Exception Throws exception if unable to compute the result.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    @Nullable
    @Override
    public final T execute(Context context, Bundle data, Handler handler, JSAStoppableProcess process) throws Exception {
        // extractParams runs first, so a missing required parameter throws IllegalStateException
        // before compute is called. The handler and process are not passed on.
        params = extractParams(data);

        return compute();
    }

    /**
     * Always rethrows the exception wrapped in a RuntimeException.
     * @param context Application lifecycle context.
     * @param exception An exception from {@link #execute(Context, Bundle, Handler)}.
     */
    @Deprecated
    @Override
    public final T onError(Context context, Exception exception) {
        // Wrapping means runners get a RuntimeException out of the error handler; a failure never
        // becomes a result.
        throw new RuntimeException(exception);
    }

    /**
     * Always rethrows the exception wrapped in a RuntimeException.
     * @param context Application lifecycle context.
     * @param exception An exception from {@link #execute(Context, Bundle, Handler)}.
     */
    @Deprecated
    @Override
    public final T handleError(Context context, Exception exception) {
        // Helper.runJob and the async tasks call this after execute fails, so the wrapped
        // exception escapes them.
        throw new RuntimeException(exception);
    }

    /**
     * @return Returns whether the parameters are required for execution of the job
     */
    public boolean isParamsRequired() {
        // Defaults to true. Return false to let the job run with no bundle or no parameters,
        // leaving params null.
        return true;
    }

    /**
     * @param params Parameters passed into the execution.
     * @param detailedMessage A more detailed message regarding the failing of validation of the parameters.
     * @throws IllegalStateException Throw exception if the parameters are invalid.
     */
    public final void validateParams(@Nullable P params, @Nullable String detailedMessage) throws IllegalStateException {
        // Throws only when params is null and parameters are required. The message names the job's
        // class.
        if (params == null && isParamsRequired())
            throw new IllegalStateException(new StringBuilder("The ").append(getClass()).append(" requires parameters for execution. ")
                    .append("Either supply the parameters to the job or update the {@link #isParamsRequired()} method in the job to reflect that no parameters are required. ")
                    .append(detailedMessage == null ? null : ""+detailedMessage).toString());
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private P extractParams(@Nullable Bundle bundle) {

        P result = null;

        // Built up front so both checks report whether the bundle was missing or only lacked the
        // keys.
        String paramsNotSpecifiedMessage = bundle != null ? "The given bundle: " + bundle + " did not contain the parameters" : "No bundle was provided";

        if (bundle == null && isParamsRequired())
            validateParams(null, paramsNotSpecifiedMessage);

        if (bundle != null) {
            // The parcelable key is checked first, so when both keys are present the serializable
            // value is ignored. The cast to P is unchecked, so a wrong type is not detected here.
            if ( bundle.containsKey("parcelable_params") )
                result = (P) bundle.getParcelable("parcelable_params");
            else if ( bundle.containsKey("serializable_params") )
                result = (P)bundle.getSerializable("serializable_params");
            // A key that is present but holds null counts as missing.
            if (result == null && isParamsRequired())
                validateParams(null, paramsNotSpecifiedMessage);
        }

        return result;
    }

}
