// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker image, here a drawable
// resource of the app.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Read by the stand-in MapView to draw the marker.
     */
    public int getResourceId() {
        return mResourceId;
    }
}
