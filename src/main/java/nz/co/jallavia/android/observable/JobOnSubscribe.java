package nz.co.jallavia.android.observable;

import nz.co.meldavia.android.background.JSAJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

import rx.Observable;
import rx.Subscriber;

final class JobOnSubscribe<J extends JSAJob<P, T>, P, T> implements Observable.OnSubscribe<T> {
	P param;
	J job;

	/**
	 * Runs the job with its parameter and reports the result or failure to the subscriber.
	 * 
	 * @param subscriber a terminal subscriber that should be notified of a collected value
	 */
	@Override
	public final void call(final Subscriber<? super T> subscriber) {
		if (subscriber.isUnsubscribed())
			return;

		JSAStoppableProcess	process		=	new JSAStoppableProcess() { @Override public boolean isStopped() { return subscriber.isUnsubscribed(); } };

		try {
			// Validation runs before compute, so a rejected parameter reaches the subscriber as
			// onError and compute never runs.
			job.validateParams(param, null);
			T result						=	job.compute();

			// One check covers both signals, so onCompleted follows onNext even if the subscriber
			// leaves during onNext.
			if (!subscriber.isUnsubscribed()) {
				subscriber.onNext(result);
				subscriber.onCompleted();
			}
		}
		catch (Exception ex) {
			// Failures that arrive after unsubscription are dropped.
			if (!subscriber.isUnsubscribed())
				subscriber.onError(ex);
		}
	}
}
