// Stand-in for Google Maps' VisibleRegion (play-services-maps): the part of the map on screen (a
// flat map: the box is the whole region).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
