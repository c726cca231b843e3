package nz.co.jallavia.android.observable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

import rx.Observable;

/**
 * A JRX Observable that represents the result of a JSABackgroundJob.<br/>
 * <br/>
 * A custom {@link OnExecute} task can be used where the execution of the job and exception handling
 * on that job can be custom - e.g. you can evaluate and return a "default" value, or force the
 * exception to propagate.
 *
 * @param <T> the result type.
 */
@Deprecated
public class JRXBackgroundJobObservable<J extends JSABackgroundJob<T>, T> extends Observable<T> {

	/**
	 * Interface for custom background tasks that uses a JSABackgroundJob.
	 */
	public static interface OnExecute<J extends JSABackgroundJob<T>, T> {
		/**
		 * Performs a job execution using the passed JSABackgroundJob. An implementation can
		 * throw the exception (i.e. and use the exception handler), or handle the exception
		 * internally and return a custom value.
		 *
		 * @param context an Android Context
		 * @param job a JSABackgroundJob (the actual job implementation)
		 * @param handler an Android handler
		 * @param process a JSAStoppableProcess identifying when this process should stop
		 * @return a value T
		 * @throws Exception if the execution fails
		 */
		public T execute(@NonNull Context context,@NonNull J job, @NonNull Handler handler, @NonNull JSAStoppableProcess process) throws Exception;

		/**
		 * Called when {@link #execute} threw an exception. The task can either throw a
		 * {@link PassThroughException} or return a custom value instead.
		 *
		 * @param context an Android Context
		 * @param job the JSABackgroundJob whose execution failed
		 * @param e the exception
		 * @return a Result
		 * @throws PassThroughException to cause the rx job to propagate the exception
		 */
		public T handleException(@NonNull Context context, @NonNull J job, @NonNull Exception e) throws PassThroughException;
	}

	/**
	 * Thrown from {@link OnExecute#handleException} to pass the original exception
	 * on to the subscriber.
	 */
	public static final class PassThroughException extends RuntimeException{
		/**
		 * Fixed so serialized forms stay compatible while the class's fields are unchanged.
		 */
		private static final long serialVersionUID = -8379584338303307832L;

		/**
		 * Unchecked wrapper, so handleException can throw it. BackgroundJobOnSubscribe unwraps it
		 * with getCause and passes the original exception to onError.
		 */
		public PassThroughException(@NonNull Exception e) {
			super(e);
		}
	}

	/**
	 * Wraps an exception thrown by the JSABackgroundJob together with the job
	 * and the result of handling the exception.
	 */
	public static final class OnExecuteException extends Exception {
		private static final long serialVersionUID = -2799734199439717997L;
		/**
		 * Its stack trace is printed by toString in place of this wrapper's own trace.
		 */
		private final Exception mOriginal;
		/**
		 * Transient, like job below, so a serialized copy keeps only the original exception and
		 * loses the job and handled result.
		 */
		private final transient Object handledResult;
		private final transient JSABackgroundJob<?> job;

		/**
		 * Built only in this package, after handleException returned normally. handledResult may
		 * be null if the handler returned null.
		 */
		OnExecuteException(@NonNull JSABackgroundJob<?> job, @NonNull Exception original, @Nullable Object handledResult) {
			this.job						=	job;
			this.mOriginal					=	original;
			this.handledResult				=	handledResult;
		}

		/**
		 * The output is this class name, the job's class and the handled result, followed by the
		 * full stack trace of the original exception.
		 */
		@Override
		public final String toString() {
			StringWriter stringWriter		=	new StringWriter();
			mOriginal.printStackTrace(new PrintWriter(stringWriter));
			String string					=	stringWriter.toString();

			return getClass().getName() + "["
					+ "in "
					+ job.getClass().getName() + ", "
					+ "handled result: " + handledResult
					+ "]\n"
					+ string;
		}
	}

	/**
	 * Default onExecute task that accepts a JSABackgroundJob and a Bundle. Exception
	 * handling is managed by the JSABackgroundJob's {@link nz.co.meldavia.android.background.JSABackgroundJob#handleError(Context, Exception)}
	 * method.
	 *
	 * @param <T> result operation type declared by the JSABackgroundJob
	 */
	public static class BundleOnExecute<J extends JSABackgroundJob<T>, T> implements JRXBackgroundJobObservable.OnExecute<J, T> {
		private Bundle bundle;

		public BundleOnExecute(@Nullable Bundle bundle) {
			this.bundle = bundle;
		}

		@Override
		public final T execute(@NonNull Context context,@NonNull J job,@NonNull Handler handler,@NonNull JSAStoppableProcess process) throws Exception {
			// The stored bundle is passed as the job's parameters.
			return job.execute(context, bundle, handler, process);
		}

		@Override
		public final T handleException(@NonNull Context context, @NonNull J  job, @NonNull Exception e) {
			// Even when the job's error handler returns a value, the subscriber gets it through
			// onError, wrapped in an OnExecuteException.
			return job.handleError(context, e);
		}
	}

	/**
	 * Default onExecute task that accepts a JSABackgroundJob, and uses {@link nz.co.meldavia.android.background.JSABackgroundJob#handleError(Context, Exception)}
	 * to handle the exception.
	 *
	 * @param <T> result operation type declared by the JSABackgroundJob
	 */
	public static class SimpleOnExecute<J extends JSABackgroundJob<T>, T> implements JRXBackgroundJobObservable.OnExecute<J, T> {
		public SimpleOnExecute() { }

		@Override
		public final T execute(@NonNull Context context,@NonNull J job,@NonNull Handler handler,@NonNull JSAStoppableProcess process) throws Exception {
			// Runs the job with a null bundle.
			return job.execute(context, null, handler, process);
		}

		@Override
		public final  T handleException(@NonNull Context context, @NonNull J job, @NonNull Exception e) {
			// The handled value reaches the subscriber as an OnExecuteException, not through
			// onNext.
			return job.handleError(context, e);
		}
	}

	/**
	 * Default task that executes a JSABackgroundJob but passes the exception through
	 * to the subscriber.
	 *
	 * @param <T> result operation type declared by the JSABackgroundJob
	 */
	public static class SimplePassThroughExceptionOnExecute<J extends JSABackgroundJob<T>, T> implements JRXBackgroundJobObservable.OnExecute<J, T> {
		public SimplePassThroughExceptionOnExecute() { }

		@Override
		public final T execute(@NonNull Context context, @NonNull J job, @NonNull Handler handler, @NonNull JSAStoppableProcess process) throws Exception {
			return job.execute(context, null, handler, process);
		}

		@Override
		public final T handleException(@NonNull Context context, @NonNull J job, @NonNull Exception e) throws PassThroughException {
			// This always throws, so there is never a handled result and the subscriber receives e
			// itself.
			throw new PassThroughException(e);
		}
	}

	/**
	 * Protected constructor
	 */
	protected JRXBackgroundJobObservable() {
		// Gives no OnSubscribe to the base Observable. Only subclasses and this package can call
		// this constructor.
		super(null);
	}

	private JRXBackgroundJobObservable(BackgroundJobOnSubscribe<J, T> onSubscribe) {
		super(onSubscribe);
	}

	/**
	 * Creates an observable that runs the job through onExecute on each subscription.
	 */
	public static <J extends JSABackgroundJob<T>, T> JRXBackgroundJobObservable<J, T> create(@NonNull Context context, @NonNull J job, @NonNull OnExecute<J, T> onExecute) {
		final BackgroundJobOnSubscribe<J, T> onSubscribe = new BackgroundJobOnSubscribe<>();
		onSubscribe.context = context;
		onSubscribe.job = job;
		onSubscribe.onExecute = onExecute;
		return new JRXBackgroundJobObservable<>(onSubscribe);
	}
}
