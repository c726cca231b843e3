// Stand-in for Google Play services' LocationRequest (play-services-location): how often and how
// precisely location updates are wanted. FusedLocationProviderClient hands it on to LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int mPriority = 102;
    long mInterval = 3600000L;
    long mFastestInterval = (long) (mInterval / 6.0);
    float mSmallestDisplacement;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * The fastest interval follows as a sixth of the interval.
     */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        mInterval = millis;
        mFastestInterval = (long) (millis / 6.0);
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0) {
            throw new IllegalArgumentException("invalid displacement: " + meters);
        }
        mSmallestDisplacement = meters;
        return this;
    }
}
