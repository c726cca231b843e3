package nz.co.jallavia.android.sink;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * called whenever a new feeder subscribes to a given sink. increments the subscriber count, attaches the source to the
 * subject on first use and cancels any previous unsubscription timeouts.
 */
class JRXSinkAttach implements Action0 {
    JRXSink.RequestInfo info;

    @Override
    public final void call() {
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
                // feed the source into the subject on a background scheduler. each source event
                // first passes through SourceEventAction, then goes on into the subject.
                info.lifeline = info.source.doOnError(new SourceErrorAction(info))
                        .doOnNext(new SourceEventAction(info))
                        .subscribeOn(Schedulers.io())
                        .subscribe(info.subject);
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
