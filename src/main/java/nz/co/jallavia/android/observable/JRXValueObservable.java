package nz.co.jallavia.android.observable;

import rx.Notification;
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

	private JRXValueObservable(SubjectSubscriptionManager<T> subscriptionManager) {
		super(subscriptionManager);
	}

	/**
	 * Creates an observable that gives each subscriber the value.
	 */
	public static <T> JRXValueObservable<T> create(T value) {
		final SubjectSubscriptionManager<T> subscriptionManager = new SubjectSubscriptionManager<>();
		final ValueDrainAction drainAction = new ValueDrainAction();
		drainAction.subscriptionManager = subscriptionManager;
		subscriptionManager.terminalValue = Notification.createOnNext(value);
		subscriptionManager.onAdded = drainAction;
		return new JRXValueObservable<>(subscriptionManager);
	}
}
