// Stand-in for Google Maps' UiSettings (play-services-maps): which map controls show. The plain
// stand-in map draws no controls; the settings are kept.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mMyLocationButtonEnabled = true;
    boolean mMapToolbarEnabled = true;
    boolean mZoomControlsEnabled;
    boolean mCompassEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
