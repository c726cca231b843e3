package nz.co.meldavia.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

/**
 * A service that handles each intent on its own HandlerThread and keeps a partial wake lock while
 * any intent is in progress. An intent stays in progress until {@link #finishIntent(Looper, Intent)}
 * is called from its thread, so its work may end after onHandleIntent returns. The service stops
 * itself once every intent is finished.
 */
public abstract class JSAAwakeIntentService extends Service {

    private PowerManager.WakeLock wakeLock;
    private int pendingIntents;
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(true);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (this) {
            wakeLock.acquire();
            pendingIntents++;
            lastStartId = startId;
        }

        final HandlerThread thread = new HandlerThread(getClass().getSimpleName() + " [" + startId + "]");
        thread.start();
        final Looper looper = thread.getLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                onHandleIntent(looper, intent);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Handles the intent on its own thread, whose looper is given. The implementation calls
     * {@link #finishIntent(Looper, Intent)} on that thread once the work is done.
     */
    protected abstract void onHandleIntent(Looper looper, Intent intent);

    /**
     * Ends the intent's thread and releases its hold on the wake lock.
     */
    protected void finishIntent(Looper looper, Intent intent) {
        looper.quit();
        synchronized (this) {
            pendingIntents--;
            wakeLock.release();
            if (pendingIntents == 0) stopSelf(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
