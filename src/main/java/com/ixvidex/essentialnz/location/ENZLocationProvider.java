/*
 * Wraps the fused location client to feed the device location into the shared ENZApplicationModel.
 * It can do this once from the last known fix or repeatedly through updates. It also checks
 * whether device settings meet the same high-accuracy request and reports the outcome through
 * LocationSettingsResultCallbacks. Location requests are skipped silently unless both coarse and
 * fine permission are granted. The model arrives through field injection in the constructor, and
 * stopping updates needs the same callback object that started them.
 */
package com.ixvidex.essentialnz.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.log.JSAAndroidLogger;

public class ENZLocationProvider {
    /**
     * hasLocationPermission needs every entry here granted; lacking either one blocks all
     * requests.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @NonNull
    private FusedLocationProviderClient locationClient;
    @NonNull
    private final Context context;
    @Inject
    ENZApplicationModel mModel;

    /**
     * Static, so every provider shares one background thread. The last-location result is
     * delivered there, not on the main thread.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * At most one of these runs per settings check, and none runs for other failure codes.
     */
    public interface LocationSettingsResultCallbacks {
        void onSettingsSatisfied();
        void onResolutionRequired(ResolvableApiException exception);
        void onSettingsUnavailable();
    }

    public ENZLocationProvider(@NonNull Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.context = context;
        // Fills the @Inject field mModel, which both location callbacks write to.
        JDHInjectUtil.inject(context, this);
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission
    public final void requestLastLocation() {
        // Without permission nothing is requested and the model keeps its previous location.
        if (!hasLocationPermission())
            return;

        locationClient.getLastLocation()
                .addOnSuccessListener(executor, new OnSuccessListener<Location>() {
                    @Override
                    public final void onSuccess(Location location) {
                        if (ENZApplication.isDebugMode()) {
                            JSAAndroidLogger.getInstance().debug("ENZLocationProvider", "onLocationChanged " + location);
                        }
                        // Play services may report a null location when no fix is cached, and it
                        // is stored in the model as is.
                        mModel.setLastLocation(location);
                    }
                });
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission
    public final void requestLocationUpdates() {
        if (!hasLocationPermission())
            return;

        LocationRequest locationRequest = createLocationRequest();
        // Updates arrive on the main looper. The locationCallback field is passed so that
        // removeLocationUpdates can cancel exactly this registration.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    public final void removeLocationUpdates() {
        // Removal matches by the callback instance, so this cancels only updates started through
        // requestLocationUpdates on this provider.
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Shared by update requests and the settings check, so the check tests the same priority and
     * interval that updates will use.
     */
    private static LocationRequest createLocationRequest() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The fastest interval follows the interval unless it was set explicitly: 40000 / 6.
        request.setInterval(40000L);

        // 10000 metres means an update is delivered only after the device moves about 10 km, even
        // when the 40-second interval has passed.
        float smallestDisplacementMeters = 10000;

        request.setSmallestDisplacement(smallestDisplacementMeters);
        return request;
    }

    /**
     * An instance field built at construction, so it stays the same object across request and
     * remove calls.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public final void onLocationResult(LocationResult locationResult) {
            if (ENZApplication.isDebugMode()) {
                JSAAndroidLogger.getInstance().debug("ENZLocationProvider", "onLocationChanged " + locationResult.getLastLocation());
            }
            // A result can batch several fixes; only the most recent one is stored.
            mModel.setLastLocation(locationResult.getLastLocation());
        }
    };

    public final void checkLocationSettings(Activity activity, LocationSettingsResultCallbacks callbacks) {
        // The settings client uses the application context, while the listener below is bound to
        // the activity, so Play services drops it once that activity stops.
        SettingsClient client = LocationServices.getSettingsClient(activity.getApplicationContext());

        LocationRequest locationRequest = createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest request = builder.build();

        Task<LocationSettingsResponse> result = client.checkLocationSettings(request);
        // Held weakly so a pending check does not keep the callbacks object alive. If it has been
        // collected, the outcome is dropped.
        final WeakReference<LocationSettingsResultCallbacks> callbacksRef = new WeakReference<>(callbacks);
        result.addOnCompleteListener(activity, new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public final void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                LocationSettingsResultCallbacks callbacks = callbacksRef.get();

                if (task.isSuccessful()) {
                    // All location settings are satisfied. The client can initialize location requests here.
                    if (callbacks != null) {
                        callbacks.onSettingsSatisfied();
                    }
                } else {
                    Exception e = task.getException();
                    // A null exception maps to 0, which matches no case, so no callback runs. The
                    // same goes for any status code other than the two handled.
                    int statusCode = e != null ? ((ApiException) e).getStatusCode() : 0;
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            if (callbacks != null)
                                callbacks.onResolutionRequired((ResolvableApiException) e);
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            if (callbacks != null)
                                callbacks.onSettingsUnavailable();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fails on the first permission not granted, checked against the constructor's context.
     */
    private boolean hasLocationPermission() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
