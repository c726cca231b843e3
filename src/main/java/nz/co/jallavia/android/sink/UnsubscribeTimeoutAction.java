package nz.co.jallavia.android.sink;

import rx.functions.Action0;

/**
 * if no more feeders are subscribed once the buffer timeout has elapsed, remove the request
 */
class UnsubscribeTimeoutAction implements Action0 {
    final JRXSink.RequestInfo info;

    UnsubscribeTimeoutAction(JRXSink.RequestInfo info) {
        this.info = info;
    }

    @Override
    public final void call() {
        synchronized (info.sink.lock) {
            // this is checked again under the lock because a feeder may have attached after the
            // timeout was scheduled. in that case the request is kept.
            if (info.subscriberCount == 0) {
                info.remove();
            }
        }
    }
}
