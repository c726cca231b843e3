/*
 * Runs a background job once per subscription and turns its outcome into Rx notifications. call
 * hands the context, the job, a main-looper Handler and a stop check tied to the subscriber's
 * unsubscription to the OnExecute strategy. A returned value goes out as onNext then onCompleted,
 * while a thrown exception goes to handleException and ends as onError.
 */
package nz.co.jallavia.android.observable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

import rx.Observable;
import rx.Subscriber;

final class BackgroundJobOnSubscribe<J extends JSABackgroundJob<T>, T> implements Observable.OnSubscribe<T> {
	JRXBackgroundJobObservable.OnExecute<J, T> onExecute;
	J job;
	Context context;

	/**
	 * Executes the job and reports its result, or the handled failure, to the subscriber.
	 *
	 * @param subscriber a terminal subscriber that should be notified of a collected value
	 */
	@Override
	public final void call(final Subscriber<? super T> subscriber) {
		if (subscriber.isUnsubscribed())
			return;

		Handler handler									=	new Handler(Looper.getMainLooper());
		JSAStoppableProcess process	=	new JSAStoppableProcess() { @Override public boolean isStopped() { return subscriber.isUnsubscribed(); } };

		try {
			T result									=	onExecute.execute(context, job, handler, process);

			if (!subscriber.isUnsubscribed())
				subscriber.onNext(result);

			if (!subscriber.isUnsubscribed())
				subscriber.onCompleted();
		}
		catch (Exception ex) {
			if (subscriber.isUnsubscribed())
				return;

			try {
				T handlerResult						=	onExecute.handleException(context, job, ex);
				// Even a value recovered by handleException is delivered as onError, carried
				// inside this wrapper, never as onNext.
				JRXBackgroundJobObservable.OnExecuteException oeex	=	new JRXBackgroundJobObservable.OnExecuteException(job, ex, handlerResult);
				subscriber.onError(oeex);
			}
			catch (JRXBackgroundJobObservable.PassThroughException ept) {
				// A PassThroughException delivers its cause, the original exception, rather than
				// the wrapper.
				subscriber.onError(ept.getCause());
			}
		}
	}
}
