package nz.co.jallavia.android.observable;

import nz.co.meldavia.android.ticket.JSATicketCaller;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

final class TicketOnSubscribe<T> implements Observable.OnSubscribe<T> {
	JSATicketCaller caller;
	Observable source;
	JRXTicketObservable<T> observable;

	/**
	 * Subscribes the subscriber to the source and reports subscription, result, error
	 * and release to the ticket caller.
	 *
	 * @param subscriber a terminal subscriber that should be notified of a collected value
	 */
	@Override
	public void call(final Subscriber<? super T> subscriber) {
		// Stored first, so the observable holds this subscriber even if it has already
		// unsubscribed.
		observable.subscriber				=	subscriber;

		// An already-unsubscribed subscriber is never subscribed to the source. The ticket is
		// marked done and released at once.
		if (subscriber.isUnsubscribed()) {
			observable.completed			=	true;
			observable.released				=	true;
			caller.cancel(null);
		}
		else {
			Observable chain				=	source.doOnSubscribe(new Action0() {
				@Override
				public final void call() {
					// If the ticket was completed before the subscription starts, it is released
					// and the subscriber dropped instead of started.
					if (!observable.released) {
						// The caller has no start event; it hears only the outcome.
						if (observable.completed) {
							observable.released		=	true;
							caller.cancel(null);
							subscriber.unsubscribe();
						}
					}
				}
			});

			chain							=	chain.doOnNext(new Action1<T>() {
				@Override
				public void call(T value) {
					if (!observable.released) {
						if (!observable.completed) {
							// released is set before deliver, so only the first value or error is
							// delivered and anything after it is ignored.
							observable.released		=	true;
							caller.succeed(value, null);
						}
						else {
							observable.released		=	true;
							caller.cancel(null);
							subscriber.unsubscribe();
						}
					}
				}
			});

			chain							=	chain.doOnError(new Action1<Throwable>() {
				@Override
				public void call(Throwable t) {
					if (!observable.released) {
						if (!observable.completed) {
							observable.released		=	true;
							caller.fail(t, null);
						}
						else {
							observable.released		=	true;
							caller.cancel(null);
							subscriber.unsubscribe();
						}
					}
				}
			});

			chain							=	chain.doOnUnsubscribe(new Action0() {
				@Override
				public final void call() {
					// Releases the ticket only if no earlier step has released it.
					if (!observable.released) {
						observable.released		=	true;
						caller.cancel(null);
					}
				}
			});

			chain.asObservable().subscribe(subscriber);
		}
	}
}
