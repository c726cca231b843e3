package nz.co.jallavia.android.sink;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * invoked when the source emits. the first event marks the request terminated, so it is no longer
 * removed when its feeders leave, and starts the cache timeout.
 */
class SourceEventAction implements Action1<Object> {
    final JRXSink.RequestInfo info;

    SourceEventAction(JRXSink.RequestInfo info) {
        this.info = info;
    }

    @Override
    public void call(Object value) {
        synchronized (info.sink.lock) {
            if (info.terminated) {
                return;
            }
            info.terminated = true;
            // not kept as the timeout subscription, so a feeder attaching later does not cancel it.
            if (info.sink.cacheTimeout >= 0) {
                info.sink.scheduler.schedule(new CacheTimeoutAction(info),
                        info.sink.cacheTimeout,
                        TimeUnit.MILLISECONDS);
            }
        }
    }
}
