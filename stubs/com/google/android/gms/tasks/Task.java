// Stand-in for Google Play services' Task (play-services-tasks): the result of an API call. The
// stand-in calls complete at once (see Tasks); listeners still run later, on the executor given or on
// the main thread, as they do with the real library.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    @Nullable
    public abstract TResult getResult();

    @Nullable
    public abstract Exception getException();

    @NonNull
    public Task<TResult> addOnSuccessListener(@NonNull Executor executor, @NonNull final OnSuccessListener<? super TResult> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(getResult());
                }
            }
        });
        return this;
    }

    /**
     * Runs on the main thread, and not at all once the activity is finishing, as the real
     * listener is removed when its activity stops.
     */
    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull final Activity activity, @NonNull final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }
}
