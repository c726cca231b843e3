// Stand-in for Google Play services' GoogleApi (play-services-base): the base of the API clients
// (FusedLocationProviderClient, SettingsClient), holding the application context they work in.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApi {
    protected final Context mContext;

    protected GoogleApi(Context context) {
        mContext = context.getApplicationContext();
    }
}
