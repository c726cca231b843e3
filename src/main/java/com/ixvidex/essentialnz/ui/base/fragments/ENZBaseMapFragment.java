/*
 * Hosts a MapView from the layout's map id, forwards lifecycle callbacks to it and fetches the
 * GoogleMap asynchronously. When the map arrives, its own location button and toolbar are turned
 * off, it is stored in googleMap, and onMapAvailable is called so subclasses can draw on it.
 */
package com.ixvidex.essentialnz.ui.base.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.ixvidex.essentialnz.R;

public abstract class ENZBaseMapFragment extends ENZBaseNavigationFragment {
    @Nullable
    protected GoogleMap googleMap;
    protected MapView mapView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Maps must be initialised before subclasses use BitmapDescriptorFactory or
        // CameraUpdateFactory.
        MapsInitializer.initialize(getHostActivity());

        // MapView
        mapView = (MapView) getView().findViewById(R.id.map);

        // Initialise the MapView
        mapView.onCreate(savedInstanceState);
        // Set the map ready callback to receive the GoogleMap object
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap map) {
                final UiSettings settings = map.getUiSettings();
                settings.setMyLocationButtonEnabled(false);
                map.getUiSettings().setMapToolbarEnabled(false);

                // googleMap stays null until this point, so code that runs earlier must check it.
                googleMap = map;

                onMapAvailable();
            }

        });
    }

    /**
     * Called once the map is ready; subclasses set up the map here.
     */
    public void onMapAvailable() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is set only in onActivityCreated, so each forward checks it for null.
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }
}
