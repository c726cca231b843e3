package nz.co.jallavia.android.sink;

import rx.functions.Action0;

/**
 * once the timeout has elapsed, remove the request
 */
class CacheTimeoutAction implements Action0 {
    final JRXSink.RequestInfo info;

    CacheTimeoutAction(JRXSink.RequestInfo info) {
        this.info = info;
    }

    @Override
    public final void call() {
        // unlike the unsubscribe timeout, this removes the request without looking at the
        // subscriber count.
        info.remove();
    }
}
