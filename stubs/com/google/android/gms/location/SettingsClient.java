// Stand-in for Google Play services' SettingsClient (play-services-location). The location settings
// that the Play services app would check and offer to change are not here, so the check answers
// plainly: the settings are satisfied.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient extends GoogleApi {

    SettingsClient(Context context) {
        super(context);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
