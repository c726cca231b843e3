/*
 * Shows one physical object, supplied by the subclass through getPhysicalObject, on an embedded
 * map with its distance from the last known location and a compass arrow pointing to it.
 * onActivityCreated looks up the views and the sensor. onMapAvailable, and any later call after
 * the object loads, runs updateMap to centre the camera and place the marker, and startCompass
 * fixes the target location. While the fragment is resumed, orientation readings turn the compass
 * image by the difference between the heading and the bearing to the target.
 */
package com.ixvidex.essentialnz.ui.base.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.utils.ENZTextUtil;
import com.ixvidex.essentialnz.widget.ENZCompassImageView;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSALocationUtil;

/**
 * Base fragment for content that shows a physical object on a map, with its distance and a compass.
 */
public abstract class ENZBaseContentFragment extends ENZBaseMapFragment implements SensorEventListener {

    //region Fields
    @Inject
    ENZApplicationModel mApplicationModel;

    /**
     * getDefaultSensor returns null on devices without this sensor type.
     */
    private Sensor compassSensor;
    private SensorManager sensorManager;
    /**
     * Bold style for the leading label of the location text; it is created in onActivityCreated,
     * so setLocationText needs that to have run.
     */
    protected JSATypefaceTextAppearanceSpan typefaceSpan;
    private ENZCompassImageView compassImageView;

    private TextView locationTextView;
    private TextView compassTextView;

    /**
     * Copied once from the application model in onActivityCreated; showDistance and
     * onSensorChanged do nothing while it is null.
     */
    private Location lastLocation;
    /**
     * The marker tapped last, so a map click can switch it back to the unselected icon.
     */
    private Marker selectedMarker;

    /**
     * Set only by startCompass; until then onSensorChanged leaves the compass image alone.
     */
    private Location targetLocation;
    //endregion

    //region Abstract methods
    public abstract ENZPhysicalObject getPhysicalObject();
    //endregion

    //region Listeners - protected
    protected View.OnClickListener directionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ENZMapUtil.openMap(getHostActivity(), getPhysicalObject().getLatitude(), getPhysicalObject().getLongitude(), getPhysicalObject().getLabel());
        }
    };

    protected View.OnClickListener nearbyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hands the object to the listener resolved in ENZBaseNavigationFragment;
            // ENZBasePhoneNavigationFragmentActivity answers by starting
            // ENZNearbyFragmentActivity.
            navigationListener.navigateTo(getPhysicalObject());
        }
    };
    //endregion

    //region Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // handles user scroll event blocking
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // this code disallows a parent from intercepting the touch event
                mapView.getParent().requestDisallowInterceptTouchEvent(true);

                // Handle other MotionEvents in typical way
                return false;
            }
        });

        lastLocation = mApplicationModel.lastLocation;

        locationTextView = (TextView) getView().findViewById(R.id.location_textview);
        compassTextView = (TextView) getView().findViewById(R.id.compass_textview);
        compassImageView = (ENZCompassImageView) getView().findViewById(R.id.compass_imageview);

        locationTextView.setOnClickListener(directionsClickListener);
        sensorManager = (SensorManager) getHostActivity().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION reports the azimuth in degrees in values[0], which onSensorChanged
        // reads.
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        typefaceSpan = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_Black_Bold);
    }

    @Override
    public void onPause() {
        // Unregistering this listener from every sensor stops compass updates while paused;
        // onResume or startCompass registers it again.
        super.onPause();

        // remove compass
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        // The compass listens only when the object exists and has a location, since otherwise
        // there is nothing to point at.
        super.onResume();

        // add compass
        if (getPhysicalObject() != null && getPhysicalObject().hasLocation())
            sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI);

        // googleMap is null until the map callback fires. Permission is checked on every resume
        // because it can change while paused, and enabling the my-location layer without it throws
        // SecurityException.
        if (googleMap != null) {
            // check location permission
            int hasLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

            if (hasLocationPermission == PackageManager.PERMISSION_GRANTED)
                googleMap.setMyLocationEnabled(true);
            else
                googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onMapAvailable() {
        updateMap();
    }
    //endregion

    //region Map
    protected final void updateMap() {
        // The map can be ready before the object has loaded; the load calls this again.
        if (googleMap != null && getPhysicalObject() != null) {
            // The built-in zoom controls and map compass are off because the fragment has its own
            // compass view.
            final UiSettings settings = googleMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setCompassEnabled(false);

            // An invisible object gets no distance, camera move, marker or click handling.
            if (getPhysicalObject().hasLocation()) {

                if (lastLocation != null)
                    showDistance(lastLocation);

                // map camera position
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(new LatLng(getPhysicalObject().getLatitude(), getPhysicalObject().getLongitude()));
                builder.zoom(12.0F);
                CameraPosition cameraPosition = builder.build();

                // update map
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // marker
                BitmapDescriptor markerIcon = createMarkerIcon(getPhysicalObject(), false);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(getPhysicalObject().getLatitude(), getPhysicalObject().getLongitude()));
                markerOptions.title(getPhysicalObject().getLabel());
                markerOptions.icon(markerIcon);
                // Each call adds another marker at the object and replaces both click listeners
                // below, since the map keeps one of each.
                googleMap.addMarker(markerOptions);

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public final void onMapClick(LatLng latLng) {
                        // A tap on the empty map restores the unselected icon on the marker tapped
                        // last; selectedMarker itself keeps its value.
                        if (selectedMarker != null)
                            selectedMarker.setIcon(createMarkerIcon(getPhysicalObject(), false));
                    }
                });

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public final boolean onMarkerClick(Marker marker) {
                        // The tapped marker gets the selected icon of getPhysicalObject. Returning
                        // false leaves the default marker handling to the map.
                        selectedMarker = marker;
                        marker.setIcon(createMarkerIcon(getPhysicalObject(), true));
                        return false;
                    }
                });

            }
        }
    }

    private static BitmapDescriptor createMarkerIcon(ENZPhysicalObject physicalObject, boolean isSelected) {
        // isSelected picks the selected or the normal variant of the object's map icon.
        return BitmapDescriptorFactory.fromResource(ENZMapUtil.getMapIconId(physicalObject.getMapIcon(), isSelected));
    }
    //endregion

    //region Methods - protected
    protected final void setLocationText(String location) {
        // A null location or the literal text "null" hides the view with INVISIBLE, which keeps
        // its layout space.
        if (location != null && !location.equals("null")) {
            JSATypefaceTextAppearanceSpan typefaceSpan2 = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_External_Links_Light_BG);
            Spannable text = ENZTextUtil.buildSeparatedText(String.format(getHostActivity().getString(R.string.location_s), location));
            // The span offsets are fixed: characters 0 to 8 take the bold label style, 9 up to
            // four before the end take the link style, and the last three take the link icon. For
            // a 30-character text that gives 0–8, 9–26 and 27–30.
            text.setSpan(typefaceSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(typefaceSpan2, 9, text.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(ENZTextUtil.createLinkIconSpan(ENZApplication.getContext()), text.length() - 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationTextView.setText(text);
        } else {
            locationTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the distance to the content location in the compass field.
     *
     * @param location the location to measure the distance from
     */
    protected final void showDistance(Location location) {
        // If any of the three is null nothing happens, so this can be called before the views or
        // the object exist.
        if (location != null && compassTextView != null && getPhysicalObject() != null) {
            // distance in kms
            Double distanceInt = Math.ceil(location.distanceTo(JSALocationUtil.newLocation(getPhysicalObject().getLatitude(), getPhysicalObject().getLongitude())) / 1000.0);
            // style for the number, without the unit
            JSATypefaceTextAppearanceSpan typefaceSpan2 = new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Huge_Black_Archer);
            Spannable spannableString;

            // Any unit other than the kilometres string shows miles. The rounded value passes
            // through its string form, 13.0 to "13.0" to 13.0f, before kmToMiles converts it.
            if (mApplicationModel.getDistanceUnit().equals(getString(R.string.kilometers)))
                spannableString = new SpannableString(String.format(getString(R.string._s_kms), distanceInt));
            else
                spannableString = new SpannableString(String.format(getString(R.string._s_mi), ENZMapUtil.kmToMiles(Float.parseFloat(distanceInt.toString()))));

            // The large style covers all but the last three characters, so the unit text keeps the
            // view's own style.
            spannableString.setSpan(typefaceSpan2, 0, spannableString.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            compassTextView.setText(spannableString);
        }
    }
    //endregion

    //region Compass
    protected final void startCompass() {
        // add in compass, only while resumed; onResume adds it again
        if (isResumed())
            sensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI);

        // getPhysicalObject must be non-null here because it is dereferenced without a check. An
        // object without a location leaves targetLocation unset, so the compass never turns.
        if (getPhysicalObject().hasLocation())
            targetLocation = JSALocationUtil.newLocation(getPhysicalObject().getLatitude(), getPhysicalObject().getLongitude());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastLocation != null && targetLocation != null) {
            // Azimuth minus the bearing to the target, both in degrees, gives the arrow angle
            // relative to the device: a heading of 90 and a target bearing of 30 give 60.
            float bearing = event.values[0] - lastLocation.bearingTo(targetLocation);
            compassImageView.setDirection(bearing);
        }
    }
    //endregion
}
