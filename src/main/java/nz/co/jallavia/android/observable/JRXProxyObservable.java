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

	private final OnSubscribeProxy<T> proxy;

	/**
	 * Constructs a proxied JRX Observable; its OnSubscribe is set afterwards with
	 * {@link #setOnSubscribe(OnSubscribe)}, so it may refer to this observable.
	 */
	protected JRXProxyObservable() {
		this(new OnSubscribeProxy<T>());
	}

	private JRXProxyObservable(OnSubscribeProxy<T> proxy) {
		super(proxy);
		this.proxy = proxy;
	}

	/**
	 * Sets the OnSubscribe that each subscription is passed on to.
	 */
	protected final void setOnSubscribe(OnSubscribe<T> onSubscribe) {
		proxy.onSubscribe = onSubscribe;
	}

}
