package nz.co.jallavia.android.sink;

import rx.functions.Action1;

/**
 * invoked when an error is emitted by an Observable source, removing this request
 */
class SourceErrorAction implements Action1<Object> {
    final JRXSink.RequestInfo info;

    SourceErrorAction(JRXSink.RequestInfo info) {
        this.info = info;
    }

    @Override
    public void call(Object error) {
        // any source error removes the request, however many feeders are still subscribed.
        info.remove();
    }
}
