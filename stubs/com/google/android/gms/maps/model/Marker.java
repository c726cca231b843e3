// Stand-in for Google Maps' Marker (play-services-maps): a marker on the map. Changing its icon
// redraws the map view it sits on.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private BitmapDescriptor mIcon;
    private final View mMapView;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options, View mapView) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
        mMapView = mapView;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMapView.postInvalidate();
    }
}
