package nz.co.jallavia.android.observable;

import nz.co.meldavia.android.background.JSAJob;

import rx.Observable;

/**
 * A JRX Observable that represents the result of a JSAJob.
 *
 *
 * @param <J> a type of JSAJob
 * @param <P> parameter of JSAJob
 * @param <T> output of JSAJob
 */
public class JRXJobObservable<J extends JSAJob<P, T>, P, T> extends Observable<T> {

	/**
	 * Protected constructor
	 */
	protected JRXJobObservable() {
		// Gives no OnSubscribe to the base Observable. Only subclasses and this package can call
		// this constructor.
		super(null);
	}

	private JRXJobObservable(JobOnSubscribe<J, P, T> onSubscribe) {
		super(onSubscribe);
	}

	/**
	 * Creates an observable that validates the parameter and computes the job on each
	 * subscription.
	 */
	public static <J extends JSAJob<P, T>, P, T> JRXJobObservable<J, P, T> create(J job, P param) {
		final JobOnSubscribe<J, P, T> onSubscribe = new JobOnSubscribe<>();
		onSubscribe.job = job;
		onSubscribe.param = param;
		return new JRXJobObservable<>(onSubscribe);
	}
}
