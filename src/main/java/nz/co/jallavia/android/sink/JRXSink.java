package nz.co.jallavia.android.sink;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * shares one subscription to a source between all the feeders that ask for the same key. the
 * source is fed into a replay subject when the first feeder subscribes, so later feeders get what
 * it has already emitted. the request is removed once no feeder has been subscribed for the buffer
 * timeout, once its source errors, or once the cache timeout has elapsed after its first value.
 *
 * @param <KEY> the type of key a request is made for
 * @param <VALUE> the type of value fed by all feeders
 */
public class JRXSink<KEY, VALUE> {

    /**
     * why a request was removed
     */
    enum RemovalContext {
        CACHE_TIMEOUT,
        SOURCE_ERROR,
        UNSUBSCRIPTION_BUFFER_TIMEOUT,
        NO_FEEDERS_SUBSCRIBED_NO_BUFFER_TIMEOUT
    }

    final Object lock = new Object();
    /**
     * milliseconds a request is kept once its last feeder unsubscribes; 0 removes it at once.
     */
    final long bufferTimeout;
    /**
     * milliseconds a request is kept once its source has emitted; negative keeps it until it is
     * removed otherwise.
     */
    final long cacheTimeout;
    final Scheduler.Worker scheduler = Schedulers.computation().createWorker();
    private final Map<KEY, RequestInfo> requests = new HashMap<>();

    /**
     * a sink that keeps no request once its last feeder unsubscribes and caches no value.
     */
    public JRXSink() {
        this(0, 0);
    }

    public JRXSink(long bufferTimeout, long cacheTimeout) {
        this.bufferTimeout = bufferTimeout;
        this.cacheTimeout = cacheTimeout;
    }

    /**
     * returns the observable that feeds the values of the request for the key. the source is used
     * only when there is no request for the key yet.
     */
    public final Observable<VALUE> feed(KEY key, Observable<VALUE> source) {
        synchronized (lock) {
            RequestInfo info = requests.get(key);
            if (info == null) {
                info = new RequestInfo(key, source);
                requests.put(key, info);
            }
            final JRXSinkAttach attach = new JRXSinkAttach();
            attach.info = info;
            final JRXSinkRelease release = new JRXSinkRelease();
            release.info = info;
            return info.subject.doOnSubscribe(attach).doOnUnsubscribe(release);
        }
    }

    /**
     * the shared state of the request for one key
     */
    final class RequestInfo {
        final JRXSink<KEY, VALUE> sink = JRXSink.this;
        final KEY key;
        final Observable<VALUE> source;
        final ReplaySubject<VALUE> subject = ReplaySubject.create();
        int subscriberCount;
        Subscription lifeline;
        Subscription timeoutSubscription;
        /**
         * set once the source has emitted, from when the value is kept for the cache timeout
         * whether or not feeders stay subscribed.
         */
        boolean terminated;

        RequestInfo(KEY key, Observable<VALUE> source) {
            this.key = key;
            this.source = source;
        }

        /**
         * removes the request, so the next feeder for its key starts a new one. the source is
         * unsubscribed unless feeders are still subscribed to it.
         */
        void remove() {
            synchronized (lock) {
                if (requests.get(key) == this) {
                    requests.remove(key);
                }
                if (timeoutSubscription != null) {
                    timeoutSubscription.unsubscribe();
                    timeoutSubscription = null;
                }
                if (subscriberCount == 0 && lifeline != null) {
                    lifeline.unsubscribe();
                }
            }
        }
    }
}
