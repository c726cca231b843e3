package nz.co.jallavia.android.observable;

import rx.Observable;
import rx.Subscriber;

/**
 * A JRX Observable proxy, which can be used to host a JRX Observable.
 *
 *
 * @param <T> the result type.
 */
public class JRXProxyObservable<T> extends Observable<T> {

	/**
	 * The OnSubscribe subclass that delegates to a wrapped OnSubscribe and throws
	 * if none is set.
	 *
	 * @param <T> the result type.
	 */
	public static final class OnSubscribeProxy<T> implements OnSubscribe<T> {
		private OnSubscribe<T> onSubscribe;

		/**
		 * Internal onSubscribe
		 *
		 * @param subscriber a JRX subscriber that will subscribe to the observable represented by
		 *                   this onSubscribe
		 */
		@Override
		public final void call(final Subscriber<? super T> subscriber) {
			// Checked at subscribe time, not at construction, so the inner OnSubscribe only has to
			// be set before the first subscription.
			if (onSubscribe == null)
				throw new NullPointerException("onSubscribe cannot be null");

			// Passes the same subscriber on, without wrapping it.
			onSubscribe.call(subscriber);
		}
	}

	/**
	 * Constructs a proxied JRX Observable.
	 */
	protected JRXProxyObservable() {
		super(null);
	}

}
