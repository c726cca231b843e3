// Stand-in for the Facebook SDK's AppEventsLogger (facebook-android-sdk 4.x). Facebook's app events
// service is not here: app activations and events are only logged to the Android log.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String mApplicationId;

    private AppEventsLogger(String applicationId) {
        mApplicationId = applicationId;
    }

    public static void activateApp(Application application, String applicationId) {
        Log.i(TAG, "activateApp " + application.getPackageName() + " for " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters + " for " + mApplicationId);
    }
}
