package nz.co.jallavia.android.observable;

import nz.co.meldavia.android.ticket.JSATicketCaller;
import nz.co.meldavia.android.ticket.JSATicketMaster;

import rx.Observable;
import rx.Subscriber;

/**
 * JSATicketMaster registrant Observable that keeps track of its subscriber and of
 * whether its ticket has been completed or released.
 *
 * @param <T> the result type.
 */
public class JRXTicketObservable<T> extends JRXProxyObservable<T> implements JSATicketMaster.Registrant<T> {
	Subscriber<? super T> subscriber;
	/**
	 * Volatile because TicketOnSubscribe's callbacks read and set these flags as the subscription
	 * proceeds.
	 */
	volatile boolean completed;
	/**
	 * Once set, no further start, deliver or release call is made on the ticket caller.
	 */
	volatile boolean released;

	/**
	 * Creates an observable of the source that reports its result, error or release to the caller.
	 */
	public static <T> JRXTicketObservable<T> create(Observable<T> source, JSATicketCaller<T> caller) {
		final JRXTicketObservable<T> observable = new JRXTicketObservable<>();
		final TicketOnSubscribe<T> onSubscribe = new TicketOnSubscribe<>();
		onSubscribe.source = source;
		onSubscribe.caller = caller;
		onSubscribe.observable = observable;
		observable.setOnSubscribe(onSubscribe);
		return observable;
	}
}
