package nz.co.meldavia.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helpers.
 */
public final class JSAThreadUtil {

    private static final ExecutorService executor = Executors.newCachedThreadPool(namedThreadFactory("JSAThreadUtil"));

    private JSAThreadUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the runnable on a background thread.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs the runnable on the handler's thread: at once when already on it (or when there is no
     * handler), else posted.
     */
    public static void runOnHandler(Handler handler, Runnable runnable) {
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Maps the items on up to maxThreadCount threads named after threadName and returns the
     * results in the items' order. An exception thrown by the function is rethrown here.
     */
    public static <S, T> List<T> mapConcurrently(List<? extends S> items, final JSAArrayUtil.MapFunction<S, T> function, int maxThreadCount, String threadName) {
        final ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(maxThreadCount, items.size())), namedThreadFactory(threadName));
        try {
            List<Future<T>> futures = new ArrayList<>(items.size());
            for (final S item : items) {
                futures.add(pool.submit(new Callable<T>() {
                    @Override
                    public T call() {
                        return function.apply(item);
                    }
                }));
            }
            List<T> results = new ArrayList<>(items.size());
            for (Future<T> future : futures) {
                results.add(future.get());
            }
            return results;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while mapping", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } finally {
            pool.shutdownNow();
        }
    }

    private static ThreadFactory namedThreadFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + "-" + count.incrementAndGet());
            }
        };
    }

    /**
     * A lock that is either locked or free, not owned by a thread: any thread may unlock it, e.g.
     * a worker signalling the thread that waits in lock().
     */
    public static class BinaryLock {
        private boolean locked;

        /**
         * Waits until the lock is free, then takes it.
         */
        public synchronized void lock() throws InterruptedException {
            while (locked) {
                wait();
            }
            locked = true;
        }

        public synchronized void unlock() {
            locked = false;
            notifyAll();
        }
    }
}
