package nz.co.jallavia.android.observable;

import rx.Observable;

/**
 * A JRX Observable backed by a value.
 *
 *
 * @param <T> the result type.
 */
public class JRXValueObservable<T> extends Observable<T> {

	/**
	 * Protected constructor
	 */
	protected JRXValueObservable() {
		// Gives no OnSubscribe to the base Observable. Only subclasses and this package can call
		// this constructor.
		super(null);
	}
}
