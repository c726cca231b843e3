// Stand-in for Google Play services' GcmNetworkManager (play-services-gcm), which the job queue's
// GCM scheduler uses before Android 5. The Play services app that runs the tasks is not here: this
// one starts the task's service at the start of the task's window, in this process, whatever the
// network; tasks are not kept across restarts.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GcmNetworkManager {
    private static GcmNetworkManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private GcmNetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmNetworkManager(context);
        }
        return sInstance;
    }

    public void schedule(final Task task) {
        final Intent intent = new Intent(mContext, task.mService)
                .putExtra(GcmTaskService.EXTRA_TAG, task.mTag)
                .putExtra(GcmTaskService.EXTRA_EXTRAS, task.mExtras);
        // The service class is the token, so cancelAllTasks can drop its tasks.
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                mContext.startService(intent);
            }
        }, task.mService, android.os.SystemClock.uptimeMillis() + task.mWindowStartSeconds * 1000L);
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        mHandler.removeCallbacksAndMessages(service);
    }
}
