// Stand-in for Google Play services' FusedLocationProviderClient (play-services-location). There is
// no fused provider without the Play services app, so this hands on to Android's LocationManager:
// the last location is the newest one any provider knows, and updates come from the enabled
// providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient extends GoogleApi {

    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        super(context);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The task's result is null when no provider knows a location yet.
     */
    public Task<Location> getLastLocation() throws SecurityException {
        LocationManager manager = getLocationManager();
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) throws SecurityException {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager manager = getLocationManager();
        for (String provider : manager.getProviders(true)) {
            // The passive provider only repeats the others' fixes; low-power requests leave GPS
            // alone, as the fused provider does.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)
                    || (request.mPriority != LocationRequest.PRIORITY_HIGH_ACCURACY && LocationManager.GPS_PROVIDER.equals(provider))) {
                continue;
            }
            manager.requestLocationUpdates(provider, request.mFastestInterval, request.mSmallestDisplacement, listener, looper);
        }
        synchronized (mListeners) {
            mListeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (mListeners) {
            listener = mListeners.remove(callback);
        }
        if (listener != null) {
            getLocationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
