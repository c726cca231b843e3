// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served; the crash report
// service is not here). Once started by Fabric.with, and unless its core is disabled, it keeps the
// logged exceptions, readable through getLoggedExceptions(), and writes what a crash report would
// carry (exceptions, log lines, keys, user) to the Android log. Before that, calls are dropped, as
// with the real kit.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private static volatile Crashlytics sStarted;

    private final CrashlyticsCore mCore;
    private final List<Throwable> mExceptions = new ArrayList<>();

    Crashlytics(CrashlyticsCore core) {
        mCore = core;
    }

    @Override
    protected void onStart(Context context) {
        if (!mCore.isDisabled()) {
            sStarted = this;
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = sStarted;
        if (kit != null && throwable != null) {
            synchronized (kit) {
                kit.mExceptions.add(throwable);
            }
            Log.w(TAG, "logException", throwable);
        }
    }

    public static void log(int priority, String tag, String message) {
        if (sStarted != null) {
            Log.println(priority, tag, message);
        }
    }

    public static void setString(String key, String value) {
        if (sStarted != null) {
            Log.d(TAG, "key " + key + " = " + value);
        }
    }

    public static void setUserName(String name) {
        if (sStarted != null) {
            Log.d(TAG, "user name " + name);
        }
    }

    public static void setUserEmail(String email) {
        if (sStarted != null) {
            Log.d(TAG, "user email " + email);
        }
    }

    /** The exceptions logged since the kit started, oldest first; empty before it started. */
    public static List<Throwable> getLoggedExceptions() {
        Crashlytics kit = sStarted;
        if (kit == null) {
            return Collections.emptyList();
        }
        synchronized (kit) {
            return new ArrayList<>(kit.mExceptions);
        }
    }

    public static class Builder {
        private CrashlyticsCore mCore = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore);
        }
    }
}
