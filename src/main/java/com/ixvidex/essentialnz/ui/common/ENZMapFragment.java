/*
 * Shows physical objects as markers on a MapView, with a filter-by-activity button, a my-location
 * button and a popup for the selected marker. Callers set physicalObjects, zoomType and related
 * fields, then call refreshMap. refreshMap posts refreshRunnable only once the map is initialized,
 * the first layout has finished and the fragment is shown. The runnable redraws markers when the
 * static markersChanged flag is set, rebuilds the list of available filters, updates the filter
 * button and moves the camera. Tapping a marker shows the popup and swaps icons, and opening it
 * navigates to its model through navigationListener. A filter chosen in the dialog is stored in
 * the static activeFilter, saved with instance state and passed on to the host's list fragment.
 */
package com.ixvidex.essentialnz.ui.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.util.ENZLatLng;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.activities.ENZHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZTabletHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseMapFragmentActivity;
import com.ixvidex.essentialnz.ui.base.activities.ENZBasePhoneMapNavigationFragmentActivity;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.dialogs.ENZFilterByActivityDialog;
import com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.utils.ENZPermissionUtil;
import com.ixvidex.essentialnz.widget.ENZMapPopupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSADeviceUtil;
import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.util.JSALocationUtil;

import org.greenrobot.eventbus.EventBus;

public class ENZMapFragment extends ENZBaseNavigationFragment implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        ViewTreeObserver.OnGlobalLayoutListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        ENZFilterByActivityDialog.FilterCallback,
        ENZListeners.LocationPermissionGrantedListener {

    /**
     * Static, so it is shared by every instance. When true, the next refresh clears the map and
     * redraws from physicalObjects. It is reset only after a non-empty list has been drawn.
     */
    public static boolean markersChanged = false;

    /**
     * Set at the end of onActivityCreated; refreshMap does nothing until then.
     */
    private boolean mapInitialized;
    /**
     * Set only by the first onGlobalLayout; refreshMap calls made before that are dropped, not
     * queued, and onGlobalLayout makes up for them with its own refresh.
     */
    private boolean layoutReady;

    /**
     * These three fields are filled by the members injector before the fragment is used; onResume,
     * onPause and the button handlers read them without null checks.
     */
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    ENZLocationProvider mLocationProvider;
    @Inject
    EventBus mEventBus;

    /**
     * Null until the getMapAsync callback sets it, so code that can run earlier checks it first.
     */
    GoogleMap googleMap;

    /**
     * The map view's starting X translation, restored when the fragment is shown again.
     */
    float originalMapPadding;
    /**
     * Screen width plus 100 px, for example 1180 on a 1080 px wide screen, so a hidden fragment's
     * map is shifted completely off screen.
     */
    float hiddenMapPadding;

    /**
     * Static and shared by every instance; null means all activities, both when drawing markers
     * and in the button label.
     */
    public static ENZFilterType activeFilter;
    /**
     * Restored from saved state in onActivityCreated, applied on the next onResume, then cleared.
     */
    public ENZFilterType savedFilter;

    /**
     * Used as the zoom center when userLocationChanged is set, and added to the camera bounds for
     * near-me listings.
     */
    public Location userLocation;
    /**
     * When true, the MARKERS zoom skips its "a marker is already visible" early exit and centers
     * on userLocation instead of the current map center.
     */
    public boolean userLocationChanged;

    /**
     * These four points are included in zoomToDefaultBounds, giving a box from latitude -34.23 to
     * -47.49 and from longitude 165.45 to 179.12.
     */
    private LatLng boundsPointNorth = new LatLng(-34.23, 172.68);
    private LatLng boundsPointEast = new LatLng(-37.68, 179.12);
    private LatLng boundsPointSouthWest = new LatLng(-45.55, 165.45);
    private LatLng boundsPointSouth = new LatLng(-47.49, 167.32);

    /**
     * When true, each marker also carries the object's subtitle as its snippet.
     */
    private boolean showSnippets = false;

    /**
     * Taken from the parent fragment if it implements the interface, otherwise from the host
     * activity; it receives the resolution exception from the location settings check.
     */
    private FragmentListener fragmentListener;

    // The actual list of objects to display on the map
    public List<ENZPhysicalObject> physicalObjects = new ArrayList<>();

    /**
     * Target of the ZOOM_LEVEL camera move, which zooms to defaultZoomLevel, 14 unless a caller
     * changes it.
     */
    LatLng zoomCenter;
    int defaultZoomLevel = 14;

    /**
     * Has an effect only in dual pane; see shouldAnimateCamera.
     */
    public boolean animateZoom = false;

    /**
     * Distinct by label, and rebuilt only when the markers are redrawn. An empty list hides the
     * filter button and stops the dialog from opening.
     */
    private ArrayList<ENZFilterType> availableFilters = new ArrayList<>();

    /**
     * The different modes the map camera can be set to
     */
    public enum ZoomType {
        /**
         * Zooms centered on New Zealand
         */
        NZ,
        /**
         * Zooms to show all the markers currently on the map
         */
        MARKERS,
        /**
         * Zooms to the zoomCenter point with the given zoom level. Make sure to set zoomCenter first
         * or this will throw an IllegalArgumentException
         */
        ZOOM_LEVEL
    }

    /**
     * Null falls back to the default bounds, the same as NZ.
     */
    public ZoomType zoomType;

    /**
     * The list of markers overlaid on our map
     */
    List<Marker> markers = new ArrayList<>();

    /**
     * Deselects first, so the popup is never left showing a marker that the clear below removes.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            deselectMarker();

            // Remove existing markers
            if (googleMap != null && markersChanged) {
                // Clears every shape on the map; markers is emptied to match, so no stale Marker
                // references are left.
                googleMap.clear();
                markers.clear();

                // Also clear and rebuild the available filters
                availableFilters.clear();
                // Set.add returns false for a label already seen, so only the first filter type
                // with a given label is kept; two objects that both list a type labelled "A" yield
                // one entry.
                Set<String> availableFilterStrings = new HashSet<>();

                // Add markers for all the physicalObjects
                if (!JSAArrayUtil.isNullOrEmpty(physicalObjects)) {
                    for (ENZPhysicalObject physicalObject : physicalObjects) {
                        // Objects without a location get no marker and contribute no filters.
                        if (physicalObject.hasLocation()) {
                            // Populate the available filters with the filter types of this physical object
                            try {
                                // Filters are collected before the activeFilter check, so the
                                // dialog still lists every type present, not only the active one.
                                for (ENZFilterType filterType : physicalObject.getFilterTypes()) {
                                    if (availableFilterStrings.add(filterType.label)) {
                                        availableFilters.add(filterType);
                                    }
                                }
                            } catch (Exception e) {
                                // Log filter exception so we know about it
                                Fragment currentFragment = null;
                                // On failure, records which fragment is current and logs the
                                // exception; drawing then continues, so the object still gets its
                                // marker.
                                if (getActivity() instanceof ENZTabletHomeFragmentActivity) {
                                    currentFragment = ((ENZTabletHomeFragmentActivity) getActivity()).getCurrentParentFragment();
                                } else if (getActivity() instanceof ENZRegionFragmentActivity) {
                                    currentFragment = ((ENZRegionFragmentActivity) getActivity()).currentFragment;
                                }
                                Crashlytics.setString("CurrentFragment", "" + (currentFragment != null ? currentFragment.getClass().getSimpleName() : "null"));
                                Crashlytics.logException(e);
                            }

                            // Objects whose types lack the active filter's label are skipped after
                            // their filters have been counted.
                            if (activeFilter != null && !physicalObject.hasType(activeFilter.label)) {
                                continue;
                            }

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(physicalObject.getLatitude(), physicalObject.getLongitude()));
                            markerOptions.title(physicalObject.getLabel());
                            if (showSnippets) {
                                markerOptions.snippet(physicalObject.getSubtitle());
                            }
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(ENZMapUtil.getMapIconId(physicalObject.getMapIcon())));

                            // Markers are kept in draw order here; the MARKERS zoom later sorts
                            // this list by distance.
                            Marker marker = googleMap.addMarker(markerOptions);
                            markers.add(marker);
                        }
                    }
                    // With an empty or null list the flag stays true, so every refresh clears the
                    // map again until objects arrive.
                    markersChanged = false;
                }
            }

            // Runs on every refresh, even when the markers were not redrawn.
            updateFilterButton();

            // Zoom the camera
            if (zoomType != null) {
                // Each camera move is posted as a separate message on the view's queue, so it runs
                // after this runnable has returned.
                switch (zoomType) {
                    case NZ:
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                zoomToDefaultBounds();
                            }
                        });
                        break;
                    case MARKERS:
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                // No markers? Zoom to the default NZ bounds and exit
                                if (JSAArrayUtil.isNullOrEmpty(markers)) {
                                    // Obviously no markers so can't centre to that. Center to New Zealand
                                    zoomToDefaultBounds();
                                } else {
                                    // Only the first object's type decides whether this is a
                                    // near-me result list.
                                    boolean fromNearMe = JSAArrayUtil.isNullOrEmpty(physicalObjects) ? false : physicalObjects.get(0) instanceof ENZNearMeFragment.NearMeListing;

                                    // If the user hasn't specifically requested the location to search for
                                    // and any of the markers is within the current map view, we don't need to do anything
                                    if (!userLocationChanged) {
                                        // If any marker lies inside the visible region, the camera
                                        // is left where it is; for example, with 20 markers and
                                        // one of them on screen, nothing moves.
                                        LatLngBounds mapBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                                        for (Marker marker : markers) {
                                            if (mapBounds.contains(marker.getPosition())) {
                                                return;
                                            }
                                        }
                                    }

                                    // Attempt to determine the center of our visible map area
                                    LatLng mapCenter = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();

                                    // Convert the map center to a location
                                    Location mapCenterLocation = JSALocationUtil.newLocation(mapCenter.latitude, mapCenter.longitude);

                                    // Use the user location instead of the map center if they requested it
                                    if (userLocationChanged) {
                                        // userLocationChanged is one-shot: it is cleared as soon as it
                                        // has been consumed.
                                        mapCenterLocation = userLocation;
                                        userLocationChanged = false;
                                    }

                                    // Location found? Use that as our center point
                                    if (mapCenterLocation != null) {
                                        // Sort all the markers to have closest to the center of our bounds first
                                        Collections.sort(markers, new ENZMapUtil.SortByDistanceMarker(mapCenterLocation));

                                        // Build bounds from closest markers but don't include more than 10
                                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                        // Markers are sorted nearest first, so the bounds cover at
                                        // most the ten nearest: with 25 markers, the loop breaks
                                        // after index 9 has been included.
                                        for (int i = 0; i < markers.size(); i++) {
                                            boundsBuilder.include(new LatLng(markers.get(i).getPosition().latitude, markers.get(i).getPosition().longitude));
                                            if (i == 9) {
                                                break;
                                            }
                                        }

                                        // If we're displaying the "near me" results, include the current user location
                                        if (fromNearMe) {
                                            // For near-me listings userLocation must be set here,
                                            // because it is added to the bounds so that the user
                                            // stays in view.
                                            boundsBuilder.include(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                                        }

                                        // The bounds are widened by ENZMapUtil.padBounds, and the
                                        // camera then keeps 100 px of padding on each side.
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(ENZMapUtil.padBounds(boundsBuilder), 100);

                                        if (shouldAnimateCamera()) {
                                            googleMap.animateCamera(cameraUpdate);
                                        } else {
                                            googleMap.moveCamera(cameraUpdate);
                                        }
                                    } else {
                                        // Otherwise, use the physical objects
                                        if (JSAArrayUtil.isNullOrEmpty(physicalObjects)) {
                                            zoomToDefaultBounds();
                                        } else {
                                            // Build LatLngBounds based on the physical objects
                                            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                                            // This branch is reached only when no center location
                                            // could be found; it frames every object that has
                                            // coordinates.
                                            int validPhysicalObjectCount = 0;
                                            for (ENZPhysicalObject physicalObject : physicalObjects) {
                                                // Add latLng to bounds if it has a latLng
                                                ENZLatLng latLng = physicalObject.getLatLng();
                                                if (latLng != null) {
                                                    boundsBuilder.include(new LatLng(latLng.getLatitude(), latLng.getLongitude()));

                                                    // Increment the valid object count
                                                    validPhysicalObjectCount++;
                                                }
                                            }

                                            // If there aren't enough objects with latLngs to calculate bounds, zoom to default Bounds
                                            if (validPhysicalObjectCount <= 1) {
                                                // With zero or one located object a useful bounds
                                                // box cannot be framed, so the default area is shown
                                                // instead.
                                                zoomToDefaultBounds();
                                            } else {
                                                // Zoom to the objects
                                                final LatLngBounds bounds = boundsBuilder.build();

                                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);

                                                if (shouldAnimateCamera()) {
                                                    googleMap.animateCamera(cameraUpdate);
                                                } else {
                                                    googleMap.moveCamera(cameraUpdate);
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        });
                        break;
                    case ZOOM_LEVEL:
                        // The check runs before posting, so the exception is thrown from
                        // refreshRunnable itself, on the UI thread.
                        if (zoomCenter == null) {
                            throw new IllegalArgumentException("Zoom type can't be ZOOM_LEVEL without a zoom center set!");
                        }
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                                cameraPositionBuilder.target(zoomCenter);
                                cameraPositionBuilder.zoom(defaultZoomLevel);
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
                                if (shouldAnimateCamera()) {
                                    googleMap.animateCamera(cameraUpdate);
                                } else {
                                    googleMap.moveCamera(cameraUpdate);
                                }
                            }
                        });
                        break;
                }
            } else {
                // No zoom type set: shows the default area.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        zoomToDefaultBounds();
                    }
                });
            }

            // Finally, refresh map
            mapView.invalidate();

            // Called after every refresh so the my-location layer tracks the current permission
            // state.
            updateMyLocationEnabled();
        }
    };

    private CameraPosition previousCameraPosition;
    private ENZMapPopupView infoPopupView;
    private TextView filterButton;
    private ImageView myLocationButton;
    public MapView mapView;

    /**
     * Takes no arguments; everything the map shows is set on public fields after creation.
     */
    public static ENZMapFragment newInstance() {
        return new ENZMapFragment();
    }

    public ENZMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three views found here are used by the handlers set up in onActivityCreated and by
        // the popup logic.
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);
        myLocationButton = rootView.findViewById(R.id.my_location_button);
        filterButton = rootView.findViewById(R.id.filter_by_activity_button);
        infoPopupView = rootView.findViewById(R.id.map_info_overlay);

        // Adjust the width of the info popup for large landscape mode
        if (JSADeviceUtil.isLargeScreen(getHostActivity()) && JSADeviceUtil.isLandscape(getHostActivity())) {
            // On large screens in landscape the popup takes the list fragment's width instead of
            // its width from the layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoPopupView.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.list_fragment_width);
            infoPopupView.setLayoutParams(layoutParams);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: the map view is created and its callbacks installed first, and the
        // global layout listener is added last, so the first refresh follows the first complete
        // layout.
        super.onActivityCreated(savedInstanceState);

        // Try to maintain onCreate instance so the fragment doesn't get deleted when orientation changes
        setRetainInstance(true);

        // If a filter was saved, restore it
        if (savedInstanceState != null) {
            // Only kept here; onResume applies it.
            savedFilter = savedInstanceState.getParcelable("bundle_filter");
            // Removed, so the bundle later passed to mapView.onCreate no longer carries the
            // filter.
            savedInstanceState.remove("bundle_filter");
        }

        // Initialize the fragment listener
        if (getParentFragment() instanceof FragmentListener) {
            // A parent fragment takes precedence over the host activity.
            fragmentListener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            fragmentListener = (FragmentListener) getHostActivity();
        }

        // Initializes the Maps API, so BitmapDescriptorFactory and CameraUpdateFactory can be used
        // before the map is ready.
        MapsInitializer.initialize(getHostActivity());

        mapView = getView().findViewById(R.id.map);
        // The MapView needs the fragment's lifecycle calls forwarded; this class passes on
        // onCreate, onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy.
        mapView.onCreate(savedInstanceState);
        originalMapPadding = ViewCompat.getTranslationX(mapView);
        // Screen width plus 100 px is always beyond the right edge; onHiddenChanged applies it.
        hiddenMapPadding = JSADimensionUtil.getScreenWidth(getHostActivity()) + 100;

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The new map has no markers, so the selection is dropped and markersChanged is
                // forced on, making the next refresh draw everything.
                ENZMapFragment.this.googleMap = googleMap;
                googleMap.setOnInfoWindowClickListener(ENZMapFragment.this);
                googleMap.setOnMarkerClickListener(ENZMapFragment.this);
                googleMap.setOnMapClickListener(ENZMapFragment.this);

                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                selectedMarker = null;
                markersChanged = true;
                // Top padding equal to the filter button's height keeps camera framing and
                // centering clear of the button.
                googleMap.setPadding(0, filterButton.getHeight(), 0, 0);

                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setMapToolbarEnabled(false);
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setZoomControlsEnabled(false);

                // Returns an empty view, so the built-in info window shows nothing visible;
                // details appear in infoPopupView instead.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    public View getInfoContents(Marker marker) {
                        return null;
                    }

                    public View getInfoWindow(Marker marker) {
                        // Simply return an empty view because we don't use the InfoWindow for this map
                        return new LinearLayout(getHostActivity());
                    }
                });
            }
        });

        // Setup click listener for my location button
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check for the location permission
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Show policy or ask for permission
                    if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION) && mApplicationModel.hasRequestedLocationPermission()) {
                        // Show a snackbar informing the user the permission is permanently denied, and allow an action to open settings
                        Snackbar.make(getView(), R.string.msg_permission_permanently_denied, Snackbar.LENGTH_LONG)
                                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.snack_bar_action))
                                .setAction(R.string.settings, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Create an intent to open the app settings
                                        Intent intent = ENZPermissionUtil.createAppSettingsIntent(getActivity());
                                        getActivity().startActivity(intent);
                                    }
                                }).show();
                    } else {
                        // Ask for permission
                        mApplicationModel.markLocationPermissionRequested();
                        // The request is recorded first, so a later denial with no rationale shown
                        // is treated as permanent by the branch above. Request code 200 is handled
                        // in onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                    }
                } else {
                    // Permission already granted: continue with the device location settings
                    // check.
                    checkLocationSettings();
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when there are objects and at least one filter, so it
                // never shows an empty choice.
                if (JSAArrayUtil.isNullOrEmpty(physicalObjects) || JSAArrayUtil.isNullOrEmpty(availableFilters)) {
                    return;
                }

                ENZApplication.getAnalyticsTracker().trackFilterDialogOpened();

                ENZFilterByActivityDialog enzFilterByActivityDialog = ENZFilterByActivityDialog.newInstance(availableFilters);
                // The dialog reports its choice through onFilterSelected on this fragment.
                enzFilterByActivityDialog.callback = ENZMapFragment.this;
                enzFilterByActivityDialog.show(getFragmentManager(), "ACTIVITY_SELECTION_DIALOG_TAG");
            }
        });

        // Sets the button's initial text and visibility before the first refresh.
        updateFilterButton();

        // Reset on every onActivityCreated, since a retained instance may get a new view that
        // still has to be laid out.
        layoutReady = false;

        // Map is initialized
        mapInitialized = true;

        // This listener removes itself on first use; see onGlobalLayout.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Picks up a permission change made while the fragment was paused.
        updateMyLocationEnabled();
        // In dual pane every resume clears the active filter and forces a redraw.
        if (dualPane) {
            markersChanged = true;
            activeFilter = null;
            refreshMap();
        }
        // savedFilter is cleared once applied, so it is reapplied only on the first resume.
        if (savedFilter != null) {
            // Runs after the dual-pane reset, so a restored filter wins over the cleared one.
            applyFilter(savedFilter);
            savedFilter = null;
        }
        // Location updates and event bus registration start here and are undone in onPause, so
        // they happen only while the fragment is resumed.
        mLocationProvider.requestLastLocation();
        mLocationProvider.requestLocationUpdates();
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        mLocationProvider.removeLocationUpdates();
        mEventBus.unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        isAdded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any refresh still pending on the queue, so it cannot run against a destroyed view.
        getView().removeCallbacks(refreshRunnable);
        if (mapView != null) {
            mapView.onDestroy();
            // Set to null so onDestroy and other lifecycle forwarders skip the view that has
            // already been destroyed.
            mapView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        // Stores the static activeFilter, which may be null, for onActivityCreated to restore.
        outState.putParcelable("bundle_filter", activeFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Refreshes the my-location layer whatever the outcome.
                updateMyLocationEnabled();
                if (ENZPermissionUtil.allGranted(grantResults)) {
                    checkLocationSettings();
                } else {
                    // Show a message
                    Snackbar.make(getView(),
                            R.string.permission_locations_rationale, Snackbar.LENGTH_LONG)
                            .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.snack_bar_action))
                            .setAction(R.string.request, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Check for the location permission
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                        // Asks again only if permission is still missing when the
                                        // action is tapped.
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                                    }

                                }
                            }).show();
                }
                break;
            default:
                // Codes other than 200 go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so this runs only once per listener registration.
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        layoutReady = true;
        refreshMap();
    }

    /**
     * Uses the application model's last known location and always animates, whatever
     * shouldAnimateCamera says; it does nothing without a map or a location.
     */
    public final void moveToUserLocation() {
        if (googleMap != null) {
            Location lastLocation = mApplicationModel.lastLocation;
            if (lastLocation != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Removes the drawn markers, so the next refresh draws physicalObjects again.
     */
    public final void clearMarkers() {
        // Also works before the map exists: the flag makes the first refresh after onMapReady draw
        // the objects.
        if (googleMap != null) {
            googleMap.clear();
        }
        markers.clear();
        markersChanged = true;
    }

    /**
     * Request the map refresh itself next time the loop is back on the UI thread
     */
    public final void refreshMap() {
        // Do nothing if the map isn't initialised
        if (!mapInitialized) {
            return;
        }

        // Do nothing if not attached or view doesn't exist
        if (!isAdded() || isHidden() || getView() == null) {
            return;
        }

        // Do nothing if the layout isn't ready yet
        if (!layoutReady) {
            return;
        }

        // Removing any pending copy first means several calls within one frame lead to a single
        // refresh.
        getView().removeCallbacks(refreshRunnable);
        getView().post(refreshRunnable);
    }

    /**
     * Turns the map's my-location layer on only while fine location permission is granted.
     */
    private void updateMyLocationEnabled() {
        if (googleMap != null) {
            // Check for the location permission
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            } else {
                googleMap.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * Called when the location permission has been granted
     */
    @Override
    public final void onLocationPermissionGranted() {
        // Entered from outside this class; it follows the same path as a button tap made with
        // permission.
        checkLocationSettings();
    }

    private void checkLocationSettings() {
        // The callbacks run later, so the fragment's state is checked again when the settings are
        // found satisfied.
        mLocationProvider.checkLocationSettings(getActivity(), new ENZLocationProvider.LocationSettingsResultCallbacks() {
            @Override
            public final void onSettingsSatisfied() {
                // Make sure we're still in a valid state
                if (!isAdded() || !isVisible() || getActivity().isFinishing()) {
                    return;
                }

                // Enable the my location layer and move to the user's location
                updateMyLocationEnabled();
                // Only reached while the fragment is added, visible and its activity is not
                // finishing.
                moveToUserLocation();
            }

            @Override
            public final void onSettingsUnavailable() {
                // nothing
            }

            @Override
            public final void onResolutionRequired(ResolvableApiException exception) {
                // Hands the exception to the listener so the host can start the resolution.
                fragmentListener.onResolutionRequired(exception);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The map is hidden by moving it off screen rather than by changing its visibility; the
        // move is posted so it runs after the current layout pass.
        if (hidden) {
            if (mapView != null) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.setTranslationX(mapView, hiddenMapPadding);
                    }
                });
            }
        } else {
            if (mapView != null) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.setTranslationX(mapView, originalMapPadding);
                    }
                });
            }
        }
    }

    /**
     * Zooms the camera to the default NZ bounds
     */
    final void zoomToDefaultBounds() {
        // Does nothing until the map is ready.
        if (googleMap == null) {
            return;
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(boundsPointNorth);
        boundsBuilder.include(boundsPointSouthWest);
        boundsBuilder.include(boundsPointEast);
        boundsBuilder.include(boundsPointSouth);

        // Uses 50 px of padding, half of the 100 px used when framing markers.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
        if (shouldAnimateCamera()) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Called when the info window is selected. We only ever use the information window for this map, so
     * any info window click means the user wants to dispatch the information.
     */
    public final void onInfoWindowSelected() {
        // Has an effect only while a marker is selected; in dual pane the selection is cleared
        // after opening.
        if (selectedMarker != null) {

            ENZApplication.getAnalyticsTracker().trackMapPopupSelected();

            openMarkerObject(selectedMarker);

            // If we're on a tablet, change the info window to look unselected
            if (dualPane) {
                deselectMarker();
            }
        }
    }

    @Override
    public final void onInfoWindowClick(Marker marker) {
        // The tapped marker is opened directly, without checking selectedMarker.
        openMarkerObject(marker);
    }

    private void openMarkerObject(Marker marker) {
        // Lookup is by title, so the marker must have come from a current entry in
        // physicalObjects.
        ENZPhysicalObject markerEntry = findPhysicalObject(marker);

        if (markerEntry != null) {
            // An ENZMapObject is unwrapped to its model; any other entry must itself be an
            // ENZModel, or the cast fails.
            if (markerEntry instanceof ENZMapObject) {
                navigationListener.navigateTo(((ENZMapObject) markerEntry).model, null);
            } else {
                navigationListener.navigateTo((ENZModel) markerEntry, null);
            }
        }
    }

    private ENZPhysicalObject findPhysicalObject(Marker marker) {
        // Matches on the label, and the first entry whose label equals the marker's title wins, so
        // objects with duplicate labels all resolve to the first one. The search covers the full
        // list, not only the filtered objects.
        for (ENZPhysicalObject markerEntry : physicalObjects) {
            if (markerEntry.getLabel().equals(marker.getTitle())) {
                return markerEntry;
            }
        }

        return null;
    }

    // Keep a private reference to the map marker that is selected
    public Marker selectedMarker;
    public static Marker lastSelectedMarker;

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Three cases: nothing selected yet, a different marker tapped, or the same marker tapped
        // again.
        if (selectedMarker == null) {

            setMarkerIcon(marker, true);
            selectedMarker = marker;

            ENZPhysicalObject data = findPhysicalObject(marker);
            infoPopupView.setObject(data);

            // Remember the camera position while the info window is open
            previousCameraPosition = googleMap.getCameraPosition();

            infoPopupView.showPopup();

            googleMap.setPadding(0, filterButton.getHeight(), 0, infoPopupView.getHeight());
        }
        // Otherwise check if we're switching marker and handle the old and new marker icons also
        else if (!marker.getTitle().equals(selectedMarker.getTitle())) {

            // Change the icon of the old marker back to normal, because we only show one popup
            // at a time
            setMarkerIcon(selectedMarker, false);

            setMarkerIcon(marker, true);

            selectedMarker = marker;

            ENZPhysicalObject data = findPhysicalObject(marker);

            infoPopupView.updateObject(data);

        } else {
            // Don't allow the click event to propagate. This prevents clicking on a pin that is already
            // selected from breaking the popup.
            return true;
        }

        // Returning false lets the map's default marker handling run, which centers the camera on
        // the marker; returning true above stops it.
        return false;
    }

    /**
     * When the user taps on the map, deselect the currently selected marker.
     */
    @Override
    public final void onMapClick(LatLng latLng) {
        deselectMarker();
    }

    /**
     * Camera moves animate only in dual pane with animateZoom set. Otherwise they jump.
     */
    boolean shouldAnimateCamera() {
        return dualPane && animateZoom;
    }

    public final void deselectMarker() {
        // Clears the selection only while the popup is visible, then restores padding for the
        // filter button alone.
        if (selectedMarker != null && infoPopupView.getVisibility() == View.VISIBLE) {
            setMarkerIcon(selectedMarker, false);
            selectedMarker = null;
            infoPopupView.hidePopup();

            googleMap.setPadding(0, filterButton.getHeight(), 0, 0);
        }
    }

    /**
     * Needs the map to be ready; it sets the bottom padding to the popup's current height.
     */
    public final void updateMapPadding() {
        googleMap.setPadding(0, filterButton.getHeight(), 0, infoPopupView.getHeight());
    }

    /**
     * Implemented by the parent fragment or host activity that handles location settings
     * resolution.
     */
    public interface FragmentListener {
        /**
         * Hook into the MapFragment to provide the location settings request result
         */
        void onResolutionRequired(ResolvableApiException result);
    }

    /**
     * Change the icon of a passed in marker based on the selection type
     *
     * @param selected determines whether to draw the icon as selected or not.
     */
    private void setMarkerIcon(Marker marker, boolean selected) {
        // Without a matching object the default icon for the given selection state is used.
        ENZPhysicalObject data = findPhysicalObject(marker);

        if (data == null) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(ENZMapUtil.getMapIconId(null, selected)));
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(ENZMapUtil.getMapIconId(data.getMapIcon(), selected)));
        }
    }

    /**
     * Builds the label as the filter_by text, a space, and then the active filter's label or the
     * all_activities text. The second span starts at the prefix length, so it covers the space and
     * the name: with a 9-character prefix it runs from 9 to the end.
     */
    private void updateFilterButton() {
        if (filterButton != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

            String filterByDisplayString = getString(R.string.filter_by);
            spannableStringBuilder.append(filterByDisplayString);
            spannableStringBuilder.setSpan(new JSATypefaceTextAppearanceSpan(getActivity(), R.style.Application_Text_Medium_Body_Archer_Italics), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.append(" ");

            String currentFilterDisplayString;
            String allActivitiesDisplayName = getString(R.string.all_activities);
            currentFilterDisplayString = activeFilter != null ? activeFilter.label : allActivitiesDisplayName;
            spannableStringBuilder.append(currentFilterDisplayString);
            spannableStringBuilder.setSpan(new JSATypefaceTextAppearanceSpan(getActivity(), R.style.Application_Text_Medium_Internal_Links_Bold), filterByDisplayString.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            filterButton.setText(spannableStringBuilder);
            // Made visible first, then hidden again below when there are no filters or the current
            // region fragment does not show map and article.
            filterButton.setVisibility(View.VISIBLE);

            filterButton.invalidate();

            if (JSAArrayUtil.isNullOrEmpty(availableFilters)) {
                filterButton.setVisibility(View.GONE);
            }

            // Ensure Filter visibility is still valid
            if (getActivity() instanceof ENZTabletHomeFragmentActivity) {
                ENZParentFragment parentFragment = ((ENZTabletHomeFragmentActivity) getActivity()).getCurrentParentFragment();
                if (parentFragment != null) {
                    if (parentFragment.getListFragment() instanceof ENZRegionFragment) {
                        ENZRegionFragment regionFragment = (ENZRegionFragment) parentFragment.getListFragment();
                        if (!regionFragment.showsMapAndArticle()) {
                            filterButton.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (getActivity() instanceof ENZRegionFragmentActivity) {
                Fragment contentFragment = ((ENZRegionFragmentActivity) getActivity()).currentFragment;
                if (contentFragment instanceof ENZRegionFragment) {
                    if (!((ENZRegionFragment) contentFragment).showsMapAndArticle()) {
                        filterButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void applyFilter(ENZFilterType filter) {
        // Sets the static filter shared by every instance before the host activity and its
        // fragments are told.
        activeFilter = filter;
        if (getActivity() instanceof ENZBaseMapFragmentActivity) {
            // A map activity is asked to redraw with the redraw flag forced on, so markers are
            // rebuilt with the new filter.
            markersChanged = true;
            ((ENZBaseMapFragmentActivity) getActivity()).onMapReady();
        }
        // The filter is then passed to the host's current list fragment, matched by activity type
        // in this order.
        if (getActivity() instanceof ENZTabletHomeFragmentActivity) {
            ((ENZTabletHomeFragmentActivity) getActivity()).getCurrentParentFragment().applyFilter(filter);
        } else if (getActivity() instanceof ENZHomeFragmentActivity) {
            ENZParentFragment parentFragment = ((ENZHomeFragmentActivity) getActivity()).getCurrentParentFragment();
            if (parentFragment != null) {
                parentFragment.applyFilter(filter);
            }
        } else if (getActivity() instanceof ENZBasePhoneMapNavigationFragmentActivity) {
            Fragment listFragment = ((ENZBasePhoneMapNavigationFragmentActivity) getActivity()).getContentFragment();
            if (listFragment instanceof ENZNearMeFragment) {
                ((ENZNearMeFragment) listFragment).applyFilter(filter);
            } else if (listFragment instanceof ENZRegionFragment) {
                ((ENZRegionFragment) listFragment).applyFilter(filter);
            }
        }
    }

    @Override
    public final void onFilterSelected(ENZFilterType filter) {
        // Called by ENZFilterByActivityDialog with the chosen filter.
        applyFilter(filter);
    }

}
