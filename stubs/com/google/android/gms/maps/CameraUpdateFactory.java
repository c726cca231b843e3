// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    /** Keeps the zoom. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    /**
     * The closest camera that shows the whole box inside the map's padded view, less padding
     * pixels on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                int[] mapPadding = map.mPadding;
                // Unlike Google Maps, which throws IllegalStateException when this update is used
                // before the map view is laid out, this stub works from the screen size that
                // getWidth and getHeight fall back to.
                double width = Math.max(1, map.getWidth() - mapPadding[0] - mapPadding[2] - 2 * padding);
                double height = Math.max(1, map.getHeight() - mapPadding[1] - mapPadding[3] - 2 * padding);
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude) + (bounds.northeast.longitude < bounds.southwest.longitude ? 1 : 0);
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                double tile = Projection.worldSize(0, map.getDensity());
                double zoom = Math.min(log2(width / ((east - west) * tile)), log2(height / ((south - north) * tile)));
                LatLng center = new LatLng(Projection.latitude((north + south) / 2.0), (east + west) / 2.0 * 360.0 - 180.0);
                return new CameraPosition(center, GoogleMap.clampZoom((float) zoom));
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
