package com.ixvidex.essentialnz.library.util;

import java.io.Serializable;

/**
 * A plain latitude/longitude pair in degrees, free of any map library.
 */
public class ENZLatLng implements Serializable {
    private static final long serialVersionUID = 1L;

    public final double latitude;
    public final double longitude;

    public ENZLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
