/*
 * Lists places around one point, either the user's last known location or a listing passed in
 * through newInstanceForListing, under a sort and filter header, and passes the same results to a
 * map controller. onActivityCreated wires the merged adapter and picks the point, then loadNearMe
 * queries ENZDataHub off the main thread. NearMeLoadedAction calls showListings, which keeps the
 * raw result, rebuilds the filtered and sorted rows with applyFilter, and updates the map and
 * title. onStart runs the location permission and settings checks, bus events reload on a new
 * location or new content, and orientation readings redraw the near-me compass arrows.
 */
package com.ixvidex.essentialnz.ui.nearme;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.ResolvableApiException;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.event.ENZStaticContentUpdatedEvent;
import com.ixvidex.essentialnz.event.ENZUserLocationSetEvent;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.util.ENZLatLng;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.activities.ENZNoUserLocationFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZOutOfNZFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.utils.ENZPermissionUtil;
import com.ixvidex.essentialnz.utils.GlideApp;
import com.ixvidex.essentialnz.widget.ENZCompassImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAIntegerUtil;
import nz.co.meldavia.android.util.JSALocationUtil;
import nz.co.meldavia.android.widget.JSAFontRadioButton;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomViewHolder;
import nz.co.meldavia.android.widget.adapter.JSAMergeRecyclerAdapter;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Besides being a navigation fragment, it receives compass readings, permission results, an
 * outside permission-granted callback and page-view tracking calls.
 */
public class ENZNearMeFragment extends ENZBaseNavigationFragment implements SensorEventListener, ActivityCompat.OnRequestPermissionsResultCallback, ENZListeners.LocationPermissionGrantedListener, ENZListeners.TrackPageViewEventListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only this code
     * and passes any other to the superclass.
     */
    private static final int REQUEST_LOCATION = 202;
    /**
     * Set from the attaching context in onAttach, then replaced in onActivityCreated by the parent
     * fragment or host activity if either implements FragmentListener; receives location-settings
     * resolutions.
     */
    private FragmentListener fragmentListener;
    /**
     * Parent fragment or host activity that shows the results on a map; it stays null if neither
     * implements the interface, and showListings then skips the map updates.
     */
    private ENZListeners.MapControllerListener mapController;
    private RegionListingAdapter listingAdapter;

    private View rootView;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Set only when the fragment was created through newInstanceForListing; null means
     * user-location mode, as isUserLocation tests.
     */
    private ENZPhysicalObject physicalObject;
    /**
     * Point the search runs around: the listing's coordinates, or the user's last location, which
     * each ENZUserLocationSetEvent replaces.
     */
    private Location location;
    /**
     * Filter currently applied; reset to null at setup, on resume and on each event-driven reload,
     * and saved in onSaveInstanceState.
     */
    private ENZFilterType filterType;

    private RadioGroup sortByGroup;
    private View filterLayout;
    /**
     * Set by NearMeLoadedAction before results are shown, so applyFilter drops the restored
     * pendingFilterType after using it for the first result.
     */
    boolean clearFilterOnNextLoad;

    //inject
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    EventBus mEventBus;
    @Inject
    ENZDataHub mDataHub;
    @Inject
    ENZLocationProvider mLocationProvider;
    /**
     * Filter restored from saved state; while it is non-null, applyFilter uses it instead of
     * filterType.
     */
    private ENZFilterType pendingFilterType;
    private JSAFontRadioButton nearMeRadio;
    private View nearMeDivider;
    /**
     * False until onActivityCreated has wired the adapter and views; until then showListings and
     * the location event do nothing.
     */
    private boolean viewReady;
    /**
     * Filtered and sorted rows passed to the list adapter as its items; applyFilter rebuilds them
     * from visibleListings and the sort radios re-sort them in place.
     */
    private List<NearMeListing> allListings = new ArrayList<>();
    /**
     * Unfiltered result of the latest load.
     */
    private List<NearMeListing> visibleListings = new ArrayList<>();
    private Sensor sensor;
    /**
     * Latest compass azimuth from the orientation sensor. It is static, so every instance of this
     * fragment reads the same value when drawing arrows.
     */
    private static float sensorAzimuth;
    private SensorManager sensorManager;
    View emptyView;
    View progressView;
    private State state = State.USER_LOCATION;
    /**
     * Whether the phone-home map was showing when the fragment last paused. It starts true, and
     * NearMeLoadedAction sets it false after each result.
     */
    boolean phoneHomeActive = true;
    /**
     * Whether the phone-home map was showing when the latest load began; NearMeLoadedAction reads
     * it together with phoneHomeActive.
     */
    boolean fromPhoneHome;

    /**
     * Holds the running near-me load; loadNearMe and onDestroyView cancel it.
     */
    private final JRXSubscriptionPool subscriptions = new JRXSubscriptionPool();

    public ENZNearMeFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sort header is inflated separately because it becomes the first item of the merged
        // list adapter rather than part of the layout. The rating option and its divider are
        // always hidden here.
        filterLayout = inflater.inflate(R.layout.region_filter_layout, container, false);
        sortByGroup = (RadioGroup) filterLayout.findViewById(R.id.sortby_group);
        nearMeRadio = (JSAFontRadioButton) sortByGroup.findViewById(R.id.near_me_radio);
        nearMeDivider = sortByGroup.findViewById(R.id.near_me_divider);
        sortByGroup.findViewById(R.id.rating_radio).setVisibility(View.GONE);
        sortByGroup.findViewById(R.id.rating_divider).setVisibility(View.GONE);

        rootView = inflater.inflate(R.layout.near_me_fragment, container, false);
        emptyView = rootView.findViewById(android.R.id.empty);
        progressView = rootView.findViewById(R.id.progress);

        // Binding after the root is inflated sets mRecyclerView from the recycler_view inside it.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    public interface FragmentListener {
        void onResolutionRequired(ResolvableApiException status);
    }

    public static ENZNearMeFragment newInstanceForListing(ENZPhysicalObject physicalObject) {
        ENZNearMeFragment fragment = new ENZNearMeFragment();
        Bundle arguments = new Bundle();
        // The object must be Parcelable or this cast throws; onActivityCreated reads it back from
        // extra_listing.
        arguments.putParcelable("extra_listing", (Parcelable) physicalObject);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static ENZNearMeFragment newInstance() {
        ENZNearMeFragment fragment = new ENZNearMeFragment();
        // An empty bundle leaves physicalObject null, which puts the fragment in user-location
        // mode.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement FragmentListener or this cast throws.
        fragmentListener = (FragmentListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the filter saved under the same key in onSaveInstanceState.
            pendingFilterType = savedInstanceState.getParcelable("test");
        }

        // A parent fragment takes precedence over the host activity for both listeners.
        if (getParentFragment() instanceof FragmentListener) {
            fragmentListener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            fragmentListener = (FragmentListener) getHostActivity();
        }

        if (getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mapController = (ENZListeners.MapControllerListener) getParentFragment();
        } else if (getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapController = (ENZListeners.MapControllerListener) getHostActivity();
        }

        // The merged adapter shows the filter header view first, then the listing rows.
        JSAMergeRecyclerAdapter findNearMeAdapter = new JSAMergeRecyclerAdapter(getActivity());
        // showListings later checks radios in this group, and this listener then does the sorting.
        sortByGroup.setOnCheckedChangeListener(sortListener);
        //initialise near me adapter
        listingAdapter = new RegionListingAdapter(getHostActivity(), allListings, mApplicationModel);

        // Add all the items to the main adapter
        findNearMeAdapter.addView(filterLayout);
        findNearMeAdapter.addAdapter(listingAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(findNearMeAdapter);

        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            physicalObject = arguments.getParcelable("extra_listing");
        }

        // In user mode the point is the application model's last location, which may be null; in
        // that case the near-me option is hidden but the notice below is not opened.
        if (physicalObject != null) {
            //listing has been set, we want to find near me for the listing lat lng
            location = JSALocationUtil.newLocation(physicalObject.getLatitude(), physicalObject.getLongitude());
            state = State.LISTING;
        } else {
            location = mApplicationModel.lastLocation;
            state = State.USER_LOCATION;

            //if location is not in new zealand, remove the "near me" option.
            if (!ENZMapUtil.isInNewZealand(location)) {
                nearMeRadio.setVisibility(View.GONE);
                nearMeDivider.setVisibility(View.GONE);
                // A known location outside New Zealand opens the out-of-NZ notice.
                if (location != null) {
                    startActivity(new Intent(getActivity(), ENZOutOfNZFragmentActivity.class));
                }
            }
        }
        // The orientation sensor drives the compass arrows; it is registered in onResume and
        // released in onPause.
        sensorManager = (SensorManager) getHostActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Starts without a filter. viewReady is set only now, so the first load and later results
        // can update the views.
        filterType = null;
        viewReady = true;
        loadNearMe();
    }

    /**
     * Sorts allListings in place to match the checked radio and redraws the rows. Any other id,
     * such as -1 when nothing is checked, leaves the order as it is but still redraws. applyFilter
     * calls this listener directly, and checking a radio in showListings triggers it.
     */
    RadioGroup.OnCheckedChangeListener sortListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedRadio) {
            switch (checkedRadio) {
                case R.id.near_me_radio:
                    Collections.sort(allListings, new NearMeListing.SortByDistance());
                    break;
                case R.id.low_high_radio:
                    Collections.sort(allListings, new ENZListingJoin.SortByPriceLowToHigh());
                    break;
                case R.id.high_low_radio:
                    Collections.sort(allListings, new ENZListingJoin.SortByPriceHighToLow());
                    break;
            }
            listingAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Checks fine location permission. When it is granted, the location-settings check follows;
     * otherwise the permission is requested, or, once the user has refused for good, a snackbar
     * offers the app settings screen.
     */
    private void requestLocationPermission() {
        int locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            // permission has not been granted yet.
            boolean shouldShowLocationExplanation = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

            if (shouldShowLocationExplanation || !mApplicationModel.hasRequestedLocationPermission()) {
                // We have either not requested permission ever, or we have but the user did not choose the "never ask again" option
                mApplicationModel.markLocationPermissionRequested();
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            } else {
                // We have explicitly requested permission and the user has denied the request and chosen the "never ask again" option.
                // We must display the message in a snackbar as we can no longer request the permission.
                Snackbar.make(rootView, R.string.msg_permission_permanently_denied, Snackbar.LENGTH_LONG)
                        .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.snack_bar_action))
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent appSettings = ENZPermissionUtil.createAppSettingsIntent(ENZNearMeFragment.this.getActivity());
                                ENZNearMeFragment.this.getActivity().startActivity(appSettings);
                            }
                        })
                        .show();
            }
        } else {
            checkLocationSettings();
        }
    }

    /**
     * Asks the location provider whether the device settings allow locating. If they do, the list
     * reloads; if locating is unavailable, the no-location screen opens; a resolvable problem is
     * passed to fragmentListener with its exception.
     */
    private void checkLocationSettings() {

        mLocationProvider.checkLocationSettings(getActivity(), new ENZLocationProvider.LocationSettingsResultCallbacks() {
            @Override
            public void onSettingsSatisfied() {
                loadNearMe();
            }

            @Override
            public void onSettingsUnavailable() {
                ENZNoUserLocationFragmentActivity.start(ENZNearMeFragment.this.getActivity());
            }

            @Override
            public void onResolutionRequired(ResolvableApiException exception) {
                ENZNearMeFragment.this.fragmentListener.onResolutionRequired(exception);
            }
        });
    }


    @Override
    public void onStart() {
        // Runs on every start, so the page view is tracked and the permission check repeats each
        // time.
        super.onStart();
        // paging analytics
        onTrackPageView();

        //request location permission if needed
        ENZNearMeFragment.this.requestLocationPermission();

        // Registered here and unregistered in onStop, so location and content events arrive only
        // while the fragment is started.
        mEventBus.register(this);
        // Shows the last loaded results again, or an empty state until the pending load delivers.
        // With no items this sends an empty marker list to the map controller.
        showListings(new ArrayList<NearMeListing>(visibleListings));
    }

    @Override
    public void onResume() {
        // Clearing filterType here means only a restored pendingFilterType survives a resume.
        super.onResume();
        // reset filter
        filterType = null;
        // Compass updates arrive at UI rate; onPause unregisters them.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop registering for compass and location updates
        sensorManager.unregisterListener(this);
        mLocationProvider.removeLocationUpdates();

        // Records whether the phone-home map is showing, so NearMeLoadedAction can choose the map
        // mode after the next result.
        if (getActivity() instanceof ENZPhoneHomeFragmentActivity) {
            this.phoneHomeActive = ((ENZPhoneHomeFragmentActivity) getActivity()).isMapShowing();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a load that is still running, so its result is not delivered to views that are
        // gone.
        subscriptions.unsubscribeAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onActivityCreated reads into pendingFilterType.
        outState.putParcelable("test", filterType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Displays a load result. Calls before the view is ready or while detached are ignored.
     * Otherwise it keeps the list in visibleListings, rebuilds the filtered and sorted rows,
     * toggles the list and empty views, updates the map controller and sets the activity title.
     * Null or empty input shows the empty view.
     */
    void showListings(List<NearMeListing> listings) {
        if (isAdded() && viewReady) {
            if (isUserLocation()) {
                nearMeRadio.setText(getString(R.string.near_me_uppercase));
            } else {
                nearMeRadio.setText(getString(R.string.near_by));
            }

            // Cleared first, so passing visibleListings itself as the argument would lose its
            // items; onStart passes a copy for this reason.
            visibleListings.clear();
            if (!JSAArrayUtil.isNullOrEmpty(listings)) {
                visibleListings.addAll(listings);
                // apply pending filter if necessary
                applyFilter(filterType);

                //check if the location is outside of NZ, 'near me' requires NZ Location
                if (isUserLocation() && !ENZMapUtil.isInNewZealand(getHostActivity())) {
                    // With the user outside New Zealand, the price low-to-high radio is checked
                    // and the rows are then ordered by rank. Otherwise the near-me radio is
                    // checked and rows are ordered by distance. Checking a radio runs sortListener
                    // only when the checked id changes, so the explicit sort after it sets the
                    // final order.
                    sortByGroup.check(R.id.low_high_radio);
                    Collections.sort(allListings, new ENZListingJoin.SortByRank());
                } else {
                    sortByGroup.check(R.id.near_me_radio);
                    Collections.sort(allListings, new NearMeListing.SortByDistance());
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            // The map gets the full, unfiltered list that was passed in rather than allListings,
            // then the marker zoom, the search point and the ready call.
            if (mapController != null) {
                mapController.onMarkersLoaded(listings);
                mapController.onZoomChanged(ENZMapFragment.ZoomType.MARKERS, true);
                mapController.onLocationChanged(location);
                mapController.onMapReady();
            }

            // Runs after applyFilter has rebuilt allListings, which buildTitle reads.
            getHostActivity().setTitle(buildTitle());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this fragment's request code is handled here. A grant moves on to the settings
        // check, and a refusal shows a snackbar whose action asks again.
        if (requestCode == REQUEST_LOCATION) {
            if (ENZPermissionUtil.allGranted(grantResults)) {
                checkLocationSettings();
            } else {
                Snackbar.make(rootView, R.string.permission_locations_rationale, Snackbar.LENGTH_LONG)
                        .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.snack_bar_action))
                        .setAction(R.string.request, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestLocationPermission();
                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Listener for {@link ENZListeners.LocationPermissionGrantedListener}.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onLocationPermissionGranted() {
        // Acts only while the fragment is attached and visible and its activity is not finishing;
        // it then starts location updates and reloads.
        if (isAdded() && isVisible() && !getActivity().isFinishing()) {
            mLocationProvider.requestLocationUpdates();
            loadNearMe();
        }
    }

    /**
     * Starts a fresh query for listings around the current point. Any earlier query is cancelled
     * first, so only the latest result reaches NearMeLoadedAction or NearMeErrorAction. The list
     * and empty views are hidden and the progress view shown until then.
     */
    public void loadNearMe() {

        // In listing mode the listing's own id is passed as excludeId when it is an ENZModel. In
        // user mode, or for other objects, it stays null.
        String excludeId = null;
        if (!isUserLocation()) {
            if (physicalObject instanceof ENZModel) {
                excludeId = ((ENZModel) physicalObject).id;
            }
        }
        // The point is read once here, so the query uses the value it has at call time.
        Location location = this.location;

        subscriptions.unsubscribeAll();

        mRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // On the phone-home screen the map's state is recorded before switching to mode 0.
        // NearMeLoadedAction switches to mode 1 afterwards when either flag is set.
        if (getActivity() instanceof ENZPhoneHomeFragmentActivity) {
            this.fromPhoneHome = ((ENZPhoneHomeFragmentActivity) getActivity()).isMapShowing();
            ((ENZPhoneHomeFragmentActivity) getActivity()).switchMapMode(0);
        }

        // The query runs on the io scheduler, and its result or error is delivered on the main
        // thread, where the actions touch views.
        subscriptions.subscribe(
                mDataHub
                        .getNearMeListings(location, excludeId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()), new NearMeLoadedAction(this), new NearMeErrorAction(this));

    }

    /**
     * Builds the activity title. It is empty while detached, the plain near-me string when there
     * are no rows, and otherwise the around format filled with a place name. In user mode that
     * name is the most frequent regionLabel among allListings; in listing mode it is the listing's
     * label.
     */
    public String buildTitle() {
        String title = "";

        if (!isAdded()) {
            return title;
        }

        String locationName = "";
        if (JSAArrayUtil.isNullOrEmpty(this.allListings)) {
            return getString(R.string.near_me);
        }

        // look for most common region in listings
        if (isUserLocation()) {
            List<String> regionLabels = new ArrayList<>();
            for (NearMeListing listing : this.allListings) {
                regionLabels.add(listing.regionLabel);
            }
            Set<String> uniqueRegions = new HashSet<>(regionLabels);
            // Only a strictly higher count replaces the current winner, so a tie goes to whichever
            // label the HashSet yields first. For labels A, B, A the counts are 2 and 1, and the
            // name is A.
            int currentMax = 0;
            for (String item : uniqueRegions) {
                int freq = Collections.frequency(regionLabels, item);
                if (freq > currentMax) {
                    currentMax = freq;
                    locationName = item;
                }
            }
        } else {
            locationName = physicalObject.getLabel();
        }

        String formattedName = String.format(getString(R.string.around_xxx), locationName);
        title = formattedName;
        return title;
    }

    private boolean isUserLocation() {
        // User-location mode is exactly the case with no physicalObject.
        return physicalObject == null;
    }

    /**
     * Stores the given filter, then rebuilds allListings from visibleListings and re-sorts it
     * through sortListener for the checked radio. It keeps rows whose filter types include one
     * with the active filter's id, or every row when there is no filter. A restored
     * pendingFilterType wins over the argument. For a filter with id 5, a row with types 3 and 5
     * is kept and a row with only type 3 is dropped.
     */
    public void applyFilter(ENZFilterType filterType) {
        this.filterType = filterType;

        final ENZFilterType filter = this.pendingFilterType != null ? this.pendingFilterType : this.filterType;

        this.allListings.clear();
        this.allListings.addAll(
                JSAArrayUtil.filterCollection(visibleListings,
                        new JSAArrayUtil.FilterFunction() {
                            @Override
                            public boolean test(Object object) {
                                NearMeListing item = (NearMeListing) object;
                                if (filter != null) {
                                    List<ENZFilterType> filterTypes = item.getFilterTypes();
                                    for (ENZFilterType type : filterTypes) {
                                        if (type.id.equals(filter.id)) {
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                                return true;
                            }
                        }));

        // Once a load result has arrived, the restored filter has been applied and is dropped, so
        // later calls use filterType.
        if (this.clearFilterOnNextLoad) {
            pendingFilterType = null;
        }
        sortListener.onCheckedChanged(sortByGroup, sortByGroup.getCheckedRadioButtonId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ENZUserLocationSetEvent event) {
        if (viewReady) {
            if (isUserLocation()) {

                final Location location = this.mApplicationModel.lastLocation;
                //if location is not in new zealand, remove the "near me" option.
                if (!ENZMapUtil.isInNewZealand(location)) {
                    nearMeRadio.setVisibility(View.GONE);
                    nearMeDivider.setVisibility(View.GONE);
                    // The notice opens once, when the location first turns out to be outside New
                    // Zealand, not again on every later update there.
                    if (location != null && (this.location == null || ENZMapUtil.isInNewZealand(this.location))) {
                        startActivity(new Intent(getActivity(), ENZOutOfNZFragmentActivity.class));
                    }
                } else {
                    nearMeRadio.setVisibility(View.VISIBLE);
                    nearMeDivider.setVisibility(View.VISIBLE);
                }
                filterType = null;
                // The field is replaced only after the check above, which needs the previous point
                // to tell whether this is the first location outside New Zealand.
                this.location = location;
                loadNearMe();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ENZStaticContentUpdatedEvent event) {
        // New static content clears the filter and reloads the list in either mode.
        filterType = null;
        loadNearMe();
    }


    @Override
    public void onTrackPageView() {
        // Sends a breadcrumb. Near-me mode sets the section, and nearby mode sets the subsection
        // with the listing's label as sub-subsection; both use the home page name.
        ENZAnalyticsUtil.AnalyticsTracker tracker = ENZApplication.getAnalyticsTracker();

        if (isUserLocation()) {
            // NEAR ME

            ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
            breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.SECTION;
            breadcrumb.mSection = "near-me";
            breadcrumb.mPageName = "home";

            tracker.trackBreadcrumb(breadcrumb);
        } else {
            // NEAR BY

            ENZAnalyticsUtil.Breadcrumb breadcrumb = new ENZAnalyticsUtil.Breadcrumb();
            breadcrumb.mPageType = ENZAnalyticsUtil.TrackablePageType.SECTION;
            breadcrumb.mSubSection = "near-me";
            breadcrumb.mSubSubSection = physicalObject.getLabel();
            breadcrumb.mPageName = "home";

            tracker.trackBreadcrumb(breadcrumb);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The azimuth is stored only once a location exists. Rows read it when bound, so near-me
        // rows, the ones with arrows, are redrawn.
        if (location != null) {
            // values[0] of the orientation sensor is the azimuth in degrees.
            sensorAzimuth = event.values[0];
            if (sortByGroup.getCheckedRadioButtonId() == R.id.near_me_radio) {
                listingAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Adapter for the listing rows. It picks the near-me or region row layout from the checked
     * sort radio and binds the title, the price, the qualmark or the distance and compass, the
     * image and click navigation. Images are cleared when rows are recycled.
     */
    class RegionListingAdapter extends JSACustomArrayRecyclerAdapter {
        private final String distanceUnit;
        private JSATypefaceTextAppearanceSpan hugePriceSpan;
        private JSATypefaceTextAppearanceSpan tinyPriceSpan;
        private JSATypefaceTextAppearanceSpan mediumSpan;


        public RegionListingAdapter(Context context, List<? extends NearMeListing> items, ENZApplicationModel applicationModel) {
            super(RegionListingWrapper.class, context, new int[]{R.layout.region_listing_row, R.layout.nearme_row}, items);
            // The text spans are built once and reused for every row.
            hugePriceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Huge_Price);
            tinyPriceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Tiny_Price);
            mediumSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_MediumLarge_Black_Archer);

            // The unit is read once at construction, so a changed setting shows only in a new
            // adapter.
            this.distanceUnit = applicationModel.getDistanceUnit();
        }

        /**
         * The view type is the index of the chosen layout in layoutIds. Rows therefore switch
         * layout on the next notifyDataSetChanged whenever the checked radio changes between
         * near-me and a price order.
         */
        @Override
        public int getItemViewType(int position) {
            if (sortByGroup.getCheckedRadioButtonId() == R.id.near_me_radio) {
                return JSAIntegerUtil.toList(layoutIds).indexOf(R.layout.nearme_row);
            }
            return JSAIntegerUtil.toList(layoutIds).indexOf(R.layout.region_listing_row);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            RegionListingWrapper wrapper = (RegionListingWrapper) holder;
            resetViewHolder(wrapper);
        }

        public void onViewRecycled(JSACustomViewHolder holder) {
            RegionListingWrapper wrapper = (RegionListingWrapper) holder;
            resetViewHolder(wrapper);
        }

        /**
         * Clears both images so a recycled row does not show the previous listing's picture while
         * the next one loads.
         */
        private void resetViewHolder(RegionListingWrapper wrapper) {
            super.onViewRecycled(wrapper);

            if (wrapper != null) {
                if (wrapper.imageView != null) {
                    wrapper.imageView.setImageDrawable(null);
                    wrapper.imageView.setImageBitmap(null);
                }

                if (wrapper.qualmarkView != null) {
                    wrapper.qualmarkView.setImageDrawable(null);
                    wrapper.qualmarkView.setImageBitmap(null);
                }
            }
        }

        @Override
        public void bindRow(JSACustomViewHolder holder, final int position) {
            RegionListingWrapper wrapper = (RegionListingWrapper) holder;
            NearMeListing listing = (NearMeListing) getItem(position);

            // set title
            wrapper.titleView.setText(listing.label);

            // set price
            Spannable summarySpannable = new SpannableString(String.format(context.getString(R.string._s_nzd), listing.priceLow));
            // superscript currency
            summarySpannable.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The first character of the formatted price gets the superscript and tiny style.
            // Indexes from 1 up to four before the end get the huge style, and the last four
            // characters keep the default. For a ten-character string the huge span covers indexes
            // 1 to 5. The text must be at least five characters long for these spans to be valid.
            summarySpannable.setSpan(tinyPriceSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // large price
            summarySpannable.setSpan(hugePriceSpan, 1, summarySpannable.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            wrapper.fromView.setVisibility(View.VISIBLE);
            wrapper.priceView.setVisibility(View.VISIBLE);
            wrapper.priceView.setText(summarySpannable);
            wrapper.priceView.setIncludeFontPadding(false);

            // A zero lowest price hides the price and its label. The free-entry text shows only
            // when the underlying object is an ENZListing whose own price is zero; otherwise it
            // stays gone.
            if (listing.priceLow == 0) {
                wrapper.fromView.setVisibility(View.INVISIBLE);
                wrapper.priceView.setVisibility(View.INVISIBLE);
                if (listing.getPhysicalObject() instanceof ENZListing) {
                    ENZListing listingObject = (ENZListing) listing.getPhysicalObject();
                    wrapper.freeEntryView.setVisibility(listingObject.isPriceZero() ? View.VISIBLE : View.GONE);
                } else {
                    wrapper.freeEntryView.setVisibility(View.GONE);
                }
            } else {
                wrapper.freeEntryView.setVisibility(View.GONE);
            }

            // set qualmark
            if (wrapper.qualmarkView != null) {
                // hide divider if no qualmark
                wrapper.dividerView.setVisibility(listing.hasQualmark() ? View.VISIBLE : View.INVISIBLE);
                wrapper.qualmarkView.setVisibility(listing.hasQualmark() ? View.VISIBLE : View.INVISIBLE);
                wrapper.qualmarkView.setImageDrawable(context.getResources().getDrawable(R.drawable.qualmark));
            } else if (wrapper.compassTextView != null) {
                // This branch runs only for rows that have no qualmark view but do have a compass
                // text view; the divider is always shown here.
                wrapper.dividerView.setVisibility(View.VISIBLE);
                // find distance

                float distance = listing.distance;
                // listing.distance is treated as kilometres and converted when the unit setting
                // equals the miles string.
                if (distanceUnit.equals(context.getString(R.string.miles))) {
                    distance = ENZMapUtil.kmToMiles(distance);
                }
                String distanceString;

                // Below 0.1 a fixed minimum string is shown, below 1 the _d_ format, and from 1 up
                // the _s_ format, each in the chosen unit. For example, 0.05 shows the minimum,
                // 0.5 the _d_ string and 2.3 the _s_ string.
                if (distance < 0.1) {
                    if (distanceUnit.equals(context.getString(R.string.kilometers))) {
                        distanceString = context.getString(R.string._min_kms);
                    } else {
                        distanceString = context.getString(R.string._min_mi);
                    }
                } else if (distance < 1) {
                    if (distanceUnit.equals(context.getString(R.string.kilometers))) {
                        distanceString = String.format(context.getString(R.string._d_kms), distance);
                    } else {
                        distanceString = String.format(context.getString(R.string._d_mi), distance);
                    }
                } else {
                    if (distanceUnit.equals(context.getString(R.string.kilometers))) {
                        distanceString = String.format(context.getString(R.string._s_kms), distance);
                    } else {
                        distanceString = String.format(context.getString(R.string._s_mi), distance);
                    }
                }
                // style the distance value, leaving the unit as it is
                Spannable directionSpannable = new SpannableString(distanceString);

                // The span leaves out the last three characters for kilometres or two otherwise,
                // so it relies on each distance string ending in that many unit characters.
                int subStrLength = distanceUnit.equals(context.getString(R.string.kilometers)) ? 3 : 2;

                directionSpannable.setSpan(mediumSpan, 0, directionSpannable.length() - subStrLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wrapper.compassTextView.setText(directionSpannable);
                //set compass
                if (location != null) {
                    // The arrow angle is the stored azimuth minus the bearing from the search
                    // point to the listing: with azimuth 90 and bearing 30, the arrow is set to 60
                    // degrees. Without a location the arrow keeps whatever direction it had.
                    float bearing = location.bearingTo(JSALocationUtil.newLocation(listing.latitude, listing.longitude));
                    float heading = sensorAzimuth - bearing;
                    wrapper.compassView.setDirection(heading);
                }

            }

            // set image
            String imageUrl = listing.firstAsset;
            // firstAsset is preferred, with imageUrl as the fallback. Glide shows the local-asset
            // version of the same url as a thumbnail until the full image loads.
            if (imageUrl == null) {
                imageUrl = listing.imageUrl;
            }

            GlideApp.with(context)
                    .load(imageUrl)
                    .thumbnail(GlideApp.with(context).load(ENZImageUtil.getLocalAssetUrl(imageUrl)))
                    .into(wrapper.imageView);

            // The handler captures the bound position and looks the item up again at click time.
            wrapper.getRow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NearMeListing physicalListing = (NearMeListing) getItem(position);
                    navigationListener.navigateTo(physicalListing, null);
                }
            });

        }
    }

    /**
     * Flat near-me result row that also serves as a listing join and a physical object. Its type
     * data is stored as parallel comma-separated strings and parsed on demand. isListing chooses
     * whether a matching ENZListing or ENZArticle is built lazily from the row's own fields.
     */
    public static class NearMeListing extends ENZModel implements ENZListingJoin, ENZPhysicalObject {

        /**
         * Recreates rows from a Parcel through the protected constructor.
         */
        public static final Creator<NearMeListing> CREATOR = new Creator<NearMeListing>() {
            @Override
            public NearMeListing createFromParcel(Parcel in) {
                return new NearMeListing(in);
            }

            @Override
            public NearMeListing[] newArray(int size) {
                return new NearMeListing[size];
            }
        };
        private static final long serialVersionUID = 6819384154782720013L;
        public double priceLow;
        public String priceHigh;
        public int rank;
        public float distance;
        public String tagDescription;
        public String descriptionText;
        public String regionLabel;
        public String qualmarkUrl;
        public String imageUrl;
        public String firstAsset;
        public String typeId;
        public String typeLabel;
        public String typeNameKey;
        private ArrayList<ENZFilterType> mTypes;
        public String phone;
        public String email;
        public String websiteLink;
        public boolean isTour;
        public String mapIcon;
        public boolean isListing;
        private ENZListing mListing;
        private ENZArticle mArticle;

        public NearMeListing() {
        }

        public NearMeListing(String id) {
            this.id = id;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, after the superclass's
         * own data; a change to one side must be made to the other.
         */
        protected NearMeListing(Parcel in) {
            super(in);
            this.id = in.readString();
            this.label = in.readString();
            this.latitude = in.readDouble();
            this.longitude = in.readDouble();
            this.priceLow = in.readDouble();
            this.priceHigh = in.readString();
            this.rank = in.readInt();
            this.distance = in.readFloat();
            this.tagDescription = in.readString();
            this.descriptionText = in.readString();
            this.regionLabel = in.readString();
            this.qualmarkUrl = in.readString();
            this.imageUrl = in.readString();
            this.firstAsset = in.readString();
            this.typeId = in.readString();
            this.typeLabel = in.readString();
            this.typeNameKey = in.readString();
            // A null list written by writeTypedList comes back as null, so the lazy parse in
            // getFilterTypes still runs.
            this.mTypes = in.createTypedArrayList(ENZFilterType.CREATOR);
            this.phone = in.readString();
            this.email = in.readString();
            this.websiteLink = in.readString();

            this.isTour = in.readByte() != 0;
            this.mapIcon = in.readString();

            this.isListing = in.readByte() != 0;

            this.mListing = in.readParcelable(ENZListing.class.getClassLoader());
            this.mArticle = in.readParcelable(ENZArticle.class.getClassLoader());
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getSubtitle() {
            return tagDescription;
        }

        @Override
        public boolean hasLocation() {
            // A coordinate of exactly zero on either axis counts as no location, and getLatLng
            // then returns null.
            return 0.0 != latitude && 0.0 != longitude;
        }

        @Override
        public ENZLatLng getLatLng() {
            return hasLocation() ? new ENZLatLng(latitude, longitude) : null;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        /**
         * Parses the three comma-separated strings once and caches the result; with typeId null it
         * caches an empty list. Spaces around commas are dropped, so ids "3, 7" give 3 and 7.
         * typeLabel and typeNameKey must have at least as many entries as typeId, and each id must
         * be an integer, or parsing throws.
         */
        @Override
        public ArrayList<ENZFilterType> getFilterTypes() {
            if (mTypes == null) {
                mTypes = new ArrayList<>();
                if (!hasTypes()) {
                    return mTypes;
                }
                String[] ids = typeId.split("\\s*,\\s*");
                String[] labels = typeLabel.split("\\s*,\\s*");
                String[] nameKeys = typeNameKey.split("\\s*,\\s*");

                for (int i = 0; i < ids.length; i++) {
                    ENZFilterType singleType = new ENZFilterType(Integer.valueOf(ids[i]));
                    singleType.label = labels[i];
                    singleType.nameKey = nameKeys[i];
                    mTypes.add(singleType);
                }
            }
            return mTypes;
        }

        private boolean hasTypes() {
            return typeId != null;
        }

        @Override
        public boolean hasType(String searchQuery) {
            // Matches a substring of the raw label string, so a query that matches only part of
            // one label also counts.
            return hasTypes() && typeLabel.contains(String.valueOf(searchQuery));
        }

        @Override
        public String getMapIcon() {
            return mapIcon;
        }

        @Override
        public ENZPhysicalObject getPhysicalObject() {
            // Exactly one of getListing and getArticle returns non-null, depending on isListing.
            return isListing ? getListing() : getArticle();
        }

        @Override
        public double getPrice() {
            return priceLow;
        }

        @Override
        public Integer getRank() {
            return rank;
        }

        public boolean hasQualmark() {
            // Any non-empty qualmark url counts.
            return qualmarkUrl != null && qualmarkUrl.length() > 0;
        }

        public ENZArticle getArticle() {
            // Built once from the id, label and description when the row is not a listing; null
            // for listings.
            if(!isListing) {
                if (mArticle == null) {
                    mArticle = new ENZArticle(this.id);
                    mArticle.label = this.label;
                    mArticle.descriptionText = this.descriptionText;
                }
                return mArticle;
            }
            return null;
        }

        public ENZListing getListing() {
            // Built once from the row's id, label, description and prices, then kept, so later
            // changes to the row's fields do not reach the cached object.
            if (isListing) {
                if (mListing == null) {
                    mListing = new ENZListing(this.id);
                    mListing.label = this.label;
                    mListing.descriptionText = this.descriptionText;
                    mListing.priceLow = this.priceLow;
                    mListing.priceHigh = this.priceHigh;
                }
                return mListing;
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must mirror the Parcel constructor field for field, including the
            // two flag bytes and the nested parcelables.
            super.writeToParcel(dest, flags);
            dest.writeString(this.id);
            dest.writeString(this.label);
            dest.writeDouble(this.latitude);
            dest.writeDouble(this.longitude);
            dest.writeDouble(this.priceLow);
            dest.writeString(this.priceHigh);
            dest.writeInt(this.rank);
            dest.writeFloat(this.distance);
            dest.writeString(this.tagDescription);
            dest.writeString(this.descriptionText);
            dest.writeString(this.regionLabel);
            dest.writeString(this.qualmarkUrl);

            dest.writeString(this.imageUrl);
            dest.writeString(this.firstAsset);
            dest.writeString(this.typeId);
            dest.writeString(this.typeLabel);
            dest.writeString(this.typeNameKey);
            dest.writeTypedList(this.mTypes);
            dest.writeString(this.phone);
            dest.writeString(this.email);
            dest.writeString(this.websiteLink);

            dest.writeByte(this.isTour ? (byte) 1 : (byte) 0);
            dest.writeString(this.mapIcon);

            dest.writeByte(this.isListing ? (byte) 1 : (byte) 0);

            dest.writeParcelable(this.mListing, 0);
            dest.writeParcelable(this.mArticle, 0);
        }


        /**
         * Orders rows by ascending distance. Equal distances compare as 0, so Collections.sort
         * keeps their existing order.
         */
        public static class SortByDistance implements Comparator<NearMeListing> {

            @Override
            public int compare(NearMeListing listing1, NearMeListing listing2) {
                if (listing1.distance > listing2.distance) {
                    return 1;
                }
                if (listing1.distance < listing2.distance) {
                    return -1;
                }
                return 0;
            }
        }
    }

    /**
     * Holds every view the row layouts may contain. findViewById returns null for ids absent from
     * the inflated layout, which is why bindRow and resetViewHolder test some of these fields for
     * null.
     */
    static class RegionListingWrapper extends JSACustomViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView priceView;
        public TextView freeEntryView;
        public TextView fromView;
        public ImageView qualmarkView;
        public View dividerView;
        public TextView compassTextView;
        public ENZCompassImageView compassView;

        public RegionListingWrapper(View row) {
            super(row);
            imageView = (ImageView) row.findViewById(R.id.item_imageview);
            titleView = (TextView) row.findViewById(R.id.title_textview);
            priceView = (TextView) row.findViewById(R.id.price_textview);
            freeEntryView = (TextView) row.findViewById(R.id.free_entry_textview);
            fromView = (TextView) row.findViewById(R.id.from_textview);
            qualmarkView = (ImageView) row.findViewById(R.id.qualmark_imageview);
            dividerView = row.findViewById(R.id.divider);
            compassTextView = (TextView) row.findViewById(R.id.compass_textview);
            compassView = (ENZCompassImageView) row.findViewById(R.id.compass_imageview);
        }
    }

    enum State {
        USER_LOCATION,
        LISTING
    }
}
