// Stand-in for Google Play services' GCM network manager OneoffTask (play-services-gcm): a task that
// runs once, within an execution window. The required network and persistence are kept by the
// builder but not acted on (see GcmNetworkManager).
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    OneoffTask(Builder builder) {
        super(builder.mService, builder.mTag, builder.mExtras, builder.mWindowStart);
    }

    public static class Builder {
        Class<?> mService;
        String mTag;
        Bundle mExtras;
        long mWindowStart;
        long mWindowEnd;
        int mRequiredNetwork;
        boolean mPersisted;

        public Builder() {
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            mRequiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            mPersisted = persisted;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            mWindowStart = windowStartSeconds;
            mWindowEnd = windowEndSeconds;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
