package nz.co.meldavia.android.runnable;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls {@link #onTick()} on a handler every interval milliseconds between {@link #start()} and
 * {@link #stop()}; the first tick comes one interval after start.
 */
public abstract class JSATickerRunnable implements Runnable {

    public interface OnTickListener {
        void onTick();
    }

    /**
     * A ticker that hands each tick to a listener, once a second on the main thread.
     */
    public static class SimpleTicker extends JSATickerRunnable {
        private final OnTickListener listener;

        public SimpleTicker(OnTickListener listener) {
            super(1000L);
            this.listener = listener;
        }

        @Override
        public void onTick() {
            listener.onTick();
        }
    }

    private final Handler handler;
    private final long interval;
    private volatile boolean running;

    /**
     * Ticks on the main thread.
     */
    public JSATickerRunnable(long interval) {
        this(new Handler(Looper.getMainLooper()), interval);
    }

    public JSATickerRunnable(Handler handler, long interval) {
        this.handler = handler;
        this.interval = interval;
    }

    public abstract void onTick();

    /**
     * Starts ticking; restarting a running ticker starts its interval again.
     */
    public synchronized void start() {
        handler.removeCallbacks(this);
        running = true;
        handler.postDelayed(this, interval);
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (!running) return;
        onTick();
        synchronized (this) {
            if (running) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, interval);
            }
        }
    }
}
