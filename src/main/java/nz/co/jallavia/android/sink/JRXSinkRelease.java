package nz.co.jallavia.android.sink;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * called when a feeder unsubscribes from a given sink. if the subscriber that was unsubscribed was the last subscriber
 * and the request is not terminated, the request is removed, either right away or once the buffer timeout has elapsed.
 */
class JRXSinkRelease implements Action0 {
    JRXSink.RequestInfo info;

    @Override
    public final void call() {
        // the decrement, the zero check and the removal share the sink lock, so an attach running
        // at the same time cannot land between them.
        synchronized (info.sink.lock) {
            info.subscriberCount--;
            if (info.subscriberCount != 0) {
                return;
            }
            if (!info.terminated) {
                if (info.sink.bufferTimeout == 0) {
                    info.remove();
                } else {
                    // the handle is kept so that a feeder attaching before the timeout fires can
                    // cancel this removal.
                    info.timeoutSubscription = info.sink.scheduler.schedule(new UnsubscribeTimeoutAction(info),
                            info.sink.bufferTimeout,
                            TimeUnit.MILLISECONDS);
                }
            }
        }
    }
}
