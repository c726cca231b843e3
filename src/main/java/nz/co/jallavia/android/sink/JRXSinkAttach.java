package nz.co.jallavia.android.sink;

import rx.Observable;
import rx.Observable$26;
import rx.Observable$8;
import rx.Observer;
import rx.functions.Action0;
import rx.internal.operators.OperatorDoOnEach;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * called whenever a new feeder subscribes to a given sink. increments the subscriber count, attaches the source to the
 * subject on first use and cancels any previous unsubscription timeouts.
 */
class JRXSinkAttach implements Action0 {
    JRXSink.RequestInfo info;

    @Override
    public final void call() {
        JRXSink.RequestInfo info = this.info;
        // this is the same lock as the release, so the subscriber count, the lifeline and the
        // timeout handle change together.
        synchronized (info.sink.lock) {
            info.subscriberCount++;
            // the source is wired into the subject only on the first attach. later feeders reuse
            // the existing lifeline.
            if (info.lifeline == null) {
                if (info.lifeline != null) {
                    throw new IllegalStateException("lifeline already attached");
                }
                ReplaySubject subject = info.subject;
                info.lifeline = Observable.a(new Observable$26(subject), subject);
                // feed the source into the subject on a background scheduler
                Observable observable = info.source.a(new SourceErrorAction(info));
                SourceEventAction action = new SourceEventAction(info);
                Observable$8 observer = new Observable$8(observable, action);
                // each source event first passes through SourceEventAction, then goes on into the
                // subject.
                observable.a(new OperatorDoOnEach(observer)).b(Schedulers.c()).a((Observer) info.subject);
            }
            // a feeder arriving within the buffer timeout cancels the pending removal, so the
            // request survives the re-subscription.
            if (info.timeoutSubscription != null) {
                info.timeoutSubscription.unsubscribe();
                info.timeoutSubscription = null;
            }
        }
    }
}
