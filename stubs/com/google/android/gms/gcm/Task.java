// Stand-in for Google Play services' GCM network manager Task (play-services-gcm): work for a
// GcmTaskService, named by a tag.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
    final Class<?> mService;
    final String mTag;
    final Bundle mExtras;
    final long mWindowStartSeconds;

    Task(Class<?> service, String tag, Bundle extras, long windowStartSeconds) {
        if (service == null || tag == null) {
            throw new IllegalArgumentException("a task needs a service and a tag");
        }
        mService = service;
        mTag = tag;
        mExtras = extras;
        mWindowStartSeconds = windowStartSeconds;
    }
}
