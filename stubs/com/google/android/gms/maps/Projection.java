// Stand-in for Google Maps' Projection (play-services-maps): turns map points into view pixels and
// back, for the camera, map padding and view size it was made with (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double mWorldSize;
    private final double mTargetX;
    private final double mTargetY;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        mWorldSize = worldSize(camera.zoom, density);
        mTargetX = x(camera.target.longitude) * mWorldSize;
        mTargetY = y(camera.target.latitude) * mWorldSize;
        mCenterX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        mCenterY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        mWidth = width;
        mHeight = height;
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(mCenterX + x(location.longitude) * mWorldSize - mTargetX),
                (int) Math.round(mCenterY + y(location.latitude) * mWorldSize - mTargetY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (mTargetX + point.x - mCenterX) / mWorldSize;
        double y = (mTargetY + point.y - mCenterY) / mWorldSize;
        return new LatLng(latitude(y), x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new Point(0, 0));
        LatLng southEast = fromScreenLocation(new Point(mWidth, mHeight));
        return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude)));
    }
}
