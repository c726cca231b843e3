// Stand-in for Google Play services' GcmTaskService (play-services-gcm): a service that runs each
// task GcmNetworkManager starts it for on a background thread, schedules it again 30 s later when
// it asks to be rescheduled, and stops when its tasks are done.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static final long RESCHEDULE_DELAY_SECONDS = 30;

    static final String EXTRA_TAG = "com.google.android.gms.gcm.TAG";
    static final String EXTRA_EXTRAS = "com.google.android.gms.gcm.EXTRAS";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || intent.getStringExtra(EXTRA_TAG) == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tag = intent.getStringExtra(EXTRA_TAG);
                Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
                try {
                    if (onRunTask(new TaskParams(tag, extras)) == RESULT_RESCHEDULE) {
                        GcmNetworkManager.getInstance(GcmTaskService.this).schedule(new OneoffTask.Builder()
                                .setService(GcmTaskService.this.getClass()).setTag(tag).setExtras(extras)
                                .setExecutionWindow(RESCHEDULE_DELAY_SECONDS, 2 * RESCHEDULE_DELAY_SECONDS).build());
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        }, "GcmTaskService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
