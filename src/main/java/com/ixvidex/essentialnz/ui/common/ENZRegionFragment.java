/*
 * Shows a region or intersection page: a header with photo pager, title, parent link, description,
 * map image and sort controls, followed by rows of listings or articles. Creation inflates the
 * header and builds a merge adapter of header plus listing adapter. It then waits for the preview
 * image to load or fail before loadFromArguments fetches the model on an IO thread and fills the
 * views on the main thread. The listings list is shared state: loads, applyFilter, sorts and event
 * handlers each rewrite or reorder it and then notify the adapter. Location events and orientation
 * readings drive the near-me sort and the compass arrows, tied to the start/stop and resume/pause
 * lifecycle.
 */
package com.ixvidex.essentialnz.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.core.ENZModelType;
import com.ixvidex.essentialnz.event.ENZStaticContentUpdatedEvent;
import com.ixvidex.essentialnz.event.ENZUserLocationSetEvent;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseFragmentActivity;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;
import com.ixvidex.essentialnz.utils.ENZAssetUtils;
import com.ixvidex.essentialnz.utils.ENZImageUtil;
import com.ixvidex.essentialnz.utils.ENZIntentUtil;
import com.ixvidex.essentialnz.utils.ENZListeners;
import com.ixvidex.essentialnz.utils.ENZMapUtil;
import com.ixvidex.essentialnz.utils.ENZModelUtil;
import com.ixvidex.essentialnz.utils.ENZTextUtil;
import com.ixvidex.essentialnz.utils.ENZUtil;
import com.ixvidex.essentialnz.utils.GlideApp;
import com.ixvidex.essentialnz.widget.ENZCompassImageView;
import com.ixvidex.essentialnz.widget.ENZPhotoPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAIntegerUtil;
import nz.co.meldavia.android.util.JSALocationUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayRecyclerAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomViewHolder;
import nz.co.meldavia.android.widget.adapter.JSAMergeRecyclerAdapter;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The region page, shown for both regions and intersections.
 */
public class ENZRegionFragment extends ENZBaseNavigationFragment implements SensorEventListener, ENZListeners.TrackPageViewEventListener, ENZPhotoPager.PhotoPagerListener {
    /**
     * Keys for a parcelled region or intersection; loadFromArguments checks the intersection key
     * first, so a bundle holding both loads the intersection.
     */
    private final static String ARG_REGION = "region";
    private final static String ARG_INTERSECTION = "intersection";

    /**
     * Set once onActivityCreated has found the header views; event handlers and load callbacks
     * test it before touching them.
     */
    private boolean viewCreated;
    /**
     * Result of ENZMapUtil.isMapSupported for the host; it picks near-me over rating as the
     * default sort and gates compass updates.
     */
    private boolean nearMeEnabled;

    private TextView titleView;
    private TextView parentView;
    private TextView descriptionView;
    private CheckedTextView addTripButton;

    private ImageView mapImageView;
    private ImageView previewImageView;
    private View mapDivider;
    private View filterLayout;
    /**
     * The adapter's view type reads its checked id to choose between near-me and listing rows.
     */
    private RadioGroup sortByGroup;
    private View headerView;

    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    ENZDataHub mDataHub;
    @Inject
    EventBus mEventBus;
    @Inject
    ENZLocationProvider mLocationProvider;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Holds headerView as its first item and listingAdapter's rows after it, so the header scrolls
     * with the list.
     */
    private JSAMergeRecyclerAdapter<RegionListingAdapter> mergeAdapter;
    private RegionListingAdapter listingAdapter;
    private FragmentListener listener;
    /**
     * Filled by whichever load callback ran; getRegionTitle, getListings and the load code branch
     * on intersection being non-null.
     */
    ENZRegion region;
    ENZIntersection intersection;
    /**
     * Like listener, taken from the parent fragment in preference to the host activity.
     */
    private ENZListeners.MapControllerListener mapListener;

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Latest azimuth from the orientation sensor, in degrees. It is static, so every instance
     * shares it, and it stays 0 until a reading arrives with near-me enabled.
     */
    private static float compassAzimuth;

    /**
     * Rows for listingAdapter, which receives this list when it is created; loads refill it,
     * applyFilter narrows it and the sort paths reorder it in place, each followed by
     * notifyDataSetChanged.
     */
    List<ENZListingJoin> listings = new ArrayList<>();

    /**
     * Holds the data hub subscriptions from loadRegion and loadIntersection; onDestroyView
     * unsubscribes them all so no result arrives after the views are gone.
     */
    private final JRXSubscriptionPool subscriptions = new JRXSubscriptionPool();
    private ENZPhotoPager photoPager;

    /**
     * Tracks whether region.content is in the user's trip; loadRegion sets it from the user model
     * and each button click flips it.
     */
    private boolean inTrip = false;

    /**
     * Sort method is state based
     */
    RadioGroup.OnCheckedChangeListener sortListener = new RadioGroup.OnCheckedChangeListener() {
        // Sorts listings in place by the chosen order, then notifies the adapter; applyFilter also
        // calls it directly with the group's current id. An id outside the switch, such as -1 when
        // nothing is checked, keeps the order but still refreshes the rows.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //Sort listings depending on the sort order
            switch (checkedId) {
                case R.id.high_low_radio:
                    Collections.sort(listings, new ENZListingJoin.SortByPriceHighToLow());
                    break;
                case R.id.low_high_radio:
                    Collections.sort(listings, new ENZListingJoin.SortByPriceLowToHigh());
                    break;
                case R.id.near_me_radio:
                    // Uses the last known location at the moment of sorting; if it is null every
                    // pair compares equal and, since Collections.sort is stable, the order is
                    // kept.
                    Collections.sort(listings, new SortByDistance(mApplicationModel.lastLocation));
                    break;
                case R.id.rating_radio:
                    Collections.sort(listings, new ENZListingJoin.SortByRank());
                    break;
            }

            //Update UI
            listingAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only the region's id is read back later; the full region is fetched again from the data hub.
     */
    public static ENZRegionFragment newInstance(ENZRegion r) {
        final ENZRegionFragment result = new ENZRegionFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_REGION, r);
        result.setArguments(arguments);
        return result;
    }

    public static ENZRegionFragment newInstanceForIntersection(ENZIntersection intersection) {
        final ENZRegionFragment result = new ENZRegionFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_INTERSECTION, intersection);
        result.setArguments(arguments);
        return result;
    }

    //Loads the static Region or Intersection
    public static ENZRegionFragment newInstanceForModel(ENZModelType type, String id, String photoUrl) {
        // loadFromArguments resolves id by model_type, and onActivityCreated loads image_url as
        // the preview image before the model.
        final ENZRegionFragment result = new ENZRegionFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putSerializable("model_type", type);
        arguments.putString("image_url", photoUrl);
        result.setArguments(arguments);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching and kept in headerView, so onActivityCreated can find its
        // children and give it to the merge adapter as the first item.
        View header = inflater.inflate(R.layout.region_fragment_header, container, false);

        View view = inflater.inflate(R.layout.region_fragment, container, false);
        ButterKnife.bind(this, view);

        headerView = header;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If neither the parent fragment nor the host activity implements the interface, listener
        // stays null.
        if (getParentFragment() instanceof FragmentListener) {
            listener = (FragmentListener) getParentFragment();
        } else if (getHostActivity() instanceof FragmentListener) {
            listener = (FragmentListener) getHostActivity();
        }

        if (getParentFragment() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getParentFragment();
        } else if (getHostActivity() instanceof ENZListeners.MapControllerListener) {
            mapListener = (ENZListeners.MapControllerListener) getHostActivity();
        }

        //Fetch UI pieces that are inside the header area
        titleView = (TextView) headerView.findViewById(R.id.title_textview);
        parentView = (TextView) headerView.findViewById(R.id.parent_textview);
        descriptionView = (TextView) headerView.findViewById(R.id.description_textview);
        mapImageView = (ImageView) headerView.findViewById(R.id.map_imageview);
        filterLayout = headerView.findViewById(R.id.filter_layout);
        mapDivider = headerView.findViewById(R.id.map_divider);
        sortByGroup = (RadioGroup) headerView.findViewById(R.id.sortby_group);
        photoPager = (ENZPhotoPager) headerView.findViewById(R.id.photo_pager);
        addTripButton = (CheckedTextView) headerView.findViewById(R.id.add_trip_button);
        previewImageView = (ImageView) headerView.findViewById(R.id.preview_imageview);

        // Because this listener is attached here, the later check calls in the load callbacks also
        // run a sort when the id changes.
        sortByGroup.setOnCheckedChangeListener(sortListener);

        //Shared element name for the preview image transition
        ViewCompat.setTransitionName(previewImageView, "previewImage");

        //Hide near me if maps are not supported
        if (!ENZMapUtil.isMapSupported(getHostActivity())) {
            // Near-me depends on map support, so its radio and divider are hidden, matching the
            // nearMeEnabled value set below.
            View nearMeRadio = sortByGroup.findViewById(R.id.near_me_radio);
            View nearMeDivider = sortByGroup.findViewById(R.id.near_me_divider);
            nearMeRadio.setVisibility(View.GONE);
            nearMeDivider.setVisibility(View.GONE);
        }

        //Set up the add/remove trip button
        addTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses region.content, so it depends on loadRegion having set region; loadRegion
                // is also where this button is made visible.
                if (!inTrip) {
                    mDataHub.addToTrip(region.content);
                } else {
                    mDataHub.removeFromTrip(region.content);
                }

                inTrip = !inTrip;
                addTripButton.setText(inTrip ? R.string.remove_from_trip : R.string.add_to_trip);
                addTripButton.setChecked(inTrip);

                //Only track if the user is adding to trip
                if (inTrip) {
                    ENZApplication.getAnalyticsTracker().trackAddToTrip(region.content);
                }
            }
        });

        // The header is added before the listing adapter, which puts it at position 0 of the
        // recycler.
        mergeAdapter = new JSAMergeRecyclerAdapter<>(getActivity());
        listingAdapter = new RegionListingAdapter(getHostActivity(), listings, mApplicationModel);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mergeAdapter);

        mergeAdapter.addView(headerView);
        mergeAdapter.addAdapter(listingAdapter);

        nearMeEnabled = ENZMapUtil.isMapSupported(getHostActivity());
        sensorManager = (SensorManager) getHostActivity().getSystemService(getHostActivity().SENSOR_SERVICE);
        // Legacy orientation sensor; values[0] is the azimuth in degrees. The listener is
        // registered in onResume and again each time a model finishes loading while resumed.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        //The view is ready, the model is loaded once the preview image settles
        viewCreated = true;

        // Only newInstanceForModel stores image_url; for the other factories url is null, which
        // Glide reports through onLoadFailed, so the model is still loaded.
        String url = getArguments().getString("image_url");
        GlideApp.with(this)
            .load(url)
            .dontAnimate()
            .listener(new RequestListener() {
            // Both callbacks do the same work: resume the postponed enter transition on the next
            // pre-draw of the preview, then load the model, so a failed image never blocks the
            // page.
            @Override
            public final boolean onLoadFailed(@Nullable GlideException exception, Object model, Target target, boolean isFirstResource) {
                previewImageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself after one pass, so each callback starts
                            // the transition once.
                            if (previewImageView != null) {
                                previewImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            // Resume the postponed enter transition
                            if (getContext() instanceof Activity) {
                                ActivityCompat.startPostponedEnterTransition((Activity) getContext());
                            }

                            return true;
                        }
                    });

                loadFromArguments();

                // Returning false lets Glide carry on with its normal failure handling for the
                // target.
                return false;
            }

                @Override
                public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                previewImageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (previewImageView != null) {
                                previewImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            // Resume the postponed enter transition
                            if (getContext() instanceof Activity) {
                                ActivityCompat.startPostponedEnterTransition((Activity) getContext());
                            }

                            return true;
                        }
                    });

                loadFromArguments();

                // Returning false lets Glide set the image into previewImageView as usual.
                return false;
            }
            })
            .thumbnail(GlideApp.with(this).load(ENZImageUtil.getLocalAssetUrl(url)))
            .into(previewImageView);
    } //end onActivityCreated

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop. Before the first load, region and
        // intersection are null and the trackers skip them, so the first view is tracked from the
        // load callback.
        mEventBus.register(this);
        onTrackPageView();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();

        if (ENZApplication.isDebugMode()) {
            JSALogUtil.logCurrentMethod();
        }

        // Compass readings and location updates run only while resumed, and onPause removes both.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        mLocationProvider.requestLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        sensorManager.unregisterListener(this);
        mLocationProvider.removeLocationUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        subscriptions.unsubscribeAll();
    }

    /**
     * Helper method for fetching the title
     * @return name of region or intersection
     */
    private String getRegionTitle() {
        // Falls back to region when no intersection is set, so one of the two must be loaded
        // before calling.
        return intersection == null ? region.getLabel() : intersection.getLabel();
    }

    /**
     * Fetch both listings and activities for an intersection, or just listings for a standard region
     */
    private List<? extends ENZListingJoin> getListings() {
        // For an intersection, features come before activities in a new combined list; for a
        // region, its activity listings are returned as they are.
        return intersection != null ? JSAArrayUtil.<ENZListingJoin>concat(new ArrayList<>(intersection.features), new ArrayList<>(intersection.activities)) : region.getActivityListings();
    }

    /**
     * We want to show the map and article displays if it's a standard region, or if it's a scenic highlight
     */
    public final boolean showsMapAndArticle() {
        return intersection == null || isScenicHighlights();
    }

    /**
     * Is this the scenic highlights intersection, used to show article layout instead of listing layout
     */
    private boolean isScenicHighlights() {
        // Compared ignoring case, so a label of "SCENIC HIGHLIGHTS" also matches.
        return (intersection != null && intersection.getLabel().equalsIgnoreCase("Scenic highlights"));
    }

    /**
     * Apply the listing filter to the rows, then re-sort them with the current sort order
     * @param filter
     */
    public final void applyFilter(final ENZFilterType filter) {
        //Reset the visible rows
        listings.clear();

        //Filter the total list of objects
        listings.addAll(JSAArrayUtil.filterCollection(getListings(), new JSAArrayUtil.FilterFunction() {
            // Rebuilds from the full getListings result each time, so one filter replaces the
            // previous one rather than stacking on it.
            @Override
            public final boolean test(Object obj) {
                ENZListingJoin item = (ENZListingJoin) obj;

                // A null filter keeps every item; otherwise an item stays only if one of its
                // filter types has the same id. Example: filter id x keeps an item tagged [a, x]
                // and drops one tagged [a] or with no tags.
                if (filter != null) {
                    for (ENZFilterType checkFilter : item.getPhysicalObject().getFilterTypes()) {
                        if (checkFilter.id.equals(filter.id)) {
                            return true;
                        }
                    }
                } else {
                    return true;
                }

                return false;
            }
        }));

        //Reorder the adapter
        sortListener.onCheckedChanged(sortByGroup, sortByGroup.getCheckedRadioButtonId());
    }

    /**
     * Load the region from the arguments
     */
    private void loadFromArguments() {
        // Order of precedence is intersection, then region, then model_type with id; a model_type
        // other than REGION or INTERSECTION loads nothing. Only the id is taken from a parcelled
        // object.
        if (getArguments().containsKey(ARG_INTERSECTION)) {
            loadIntersection(((ENZIntersection) getArguments().getParcelable(ARG_INTERSECTION)).id);
        } else if (getArguments().containsKey(ARG_REGION)) {
            loadRegion(((ENZRegion) getArguments().getParcelable(ARG_REGION)).id);
        } else if (getArguments().containsKey("model_type") && getArguments().containsKey("id")) {
            ENZModelType type = (ENZModelType) getArguments().getSerializable("model_type");

            if (type == ENZModelType.REGION) {
                loadRegion(getArguments().getString("id"));
            } else if (type == ENZModelType.INTERSECTION) {
                loadIntersection(getArguments().getString("id"));
            }
        }
    }

    /**
     * Return whether or not the photopager is on the first photo
     */
    @Override
    public final boolean isPhotoPagerAtStart() {
        // Returns false when the header has no photo pager.
        return (photoPager != null && photoPager.getCurrentViewPagerPosition() == 0);
    }

    /**
     * Map controller has set a new user location, update region sort ordering if required
     *
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZUserLocationSetEvent e) {
        // Re-sorts only when near-me is both supported and selected, since the other orders do not
        // depend on location.
        if (viewCreated && nearMeEnabled && (sortByGroup.getCheckedRadioButtonId() == R.id.near_me_radio)) {
            Collections.sort(listings, new SortByDistance(mApplicationModel.lastLocation));
            listingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The static content has been refreshed, so reload the objects in the current region or intersection
     *
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZStaticContentUpdatedEvent e) {
        // Clears and notifies before reloading, so stale rows disappear while the fresh model is
        // fetched; loadFromArguments then refills listings.
        if (viewCreated) {
            //Empty out the adapter before reloading
            listings.clear();
            listingAdapter.notifyDataSetChanged();

            loadFromArguments();
        }
    }

    /**
     * Sensor manager for the location compass, tracks the users orientation
     *
     * @param event
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        // values[0] is stored in the static compassAzimuth; bindRow subtracts each object's
        // bearing from it.
        if (nearMeEnabled) {
            compassAzimuth = event.values[0];
            // Rows read the azimuth when bound, so near-me rows, the ones with arrows, are redrawn.
            if (sortByGroup.getCheckedRadioButtonId() == R.id.near_me_radio) {
                listingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sensor manager for the location compass, tracks the users orientation
     *
     * @param sensor
     * @param accuracy
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Info for the header part, map panel, and listings list. Also updates title bar, and action bar with name
     *
     * @param regionId
     */
    private void loadRegion(@NonNull final String regionId) {
        // Fetches on an IO thread and delivers on the main thread, so the callback can touch
        // views. Map markers, analytics and the trip button are updated whenever a region arrives;
        // the header and list are filled only if the fragment is added and its views exist.
        subscriptions.subscribe(mDataHub.getRegion(regionId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()), new Action1() {
            @Override
            public void call(Object obj) {
                final ENZRegion region = (ENZRegion) obj;

                ENZRegionFragment.this.region = region;

                // For a null result none of the view updates below run, so the header keeps its
                // inflated state.
                if (ENZRegionFragment.this.region == null) {
                    Crashlytics.logException(new ENZUtil.ENZObjectNotFoundException("Region not found: " + regionId));

                    //Fall back when the region can't be found
                    ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                } else {
                    trackRegionView(region);

                    //Center map on region with location
                    mapListener.onMarkersLoaded(ENZModelUtil.toRegionListingModels(ENZRegionFragment.this.region.getActivityListings()));
                    mapListener.onZoomChanged(ENZMapFragment.ZoomType.MARKERS, true);
                    mapListener.onLocationChanged((Location)null);
                    mapListener.onMapReady();

                    //Update state of Add To Trip button
                    addTripButton.setVisibility(View.VISIBLE);
                    // Trip membership is read from the user model on each load, replacing whatever
                    // the button last showed.
                    inTrip = mApplicationModel.mUserModel.containsTripItem(ENZRegionFragment.this.region.content);
                    addTripButton.setText(inTrip ? R.string.remove_from_trip : R.string.add_to_trip);
                    addTripButton.setChecked(inTrip);

                    //Only load if we're on screen
                    if (isAdded() && viewCreated) {
                        //Photo pager
                        photoPager.setAssets(intersection != null ? intersection.getGalleryAssets() : ENZRegionFragment.this.region.getGalleryAssets(), intersection != null ? intersection.getFirstAsset() : ENZRegionFragment.this.region.getFirstAsset());

                        //Start compass
                        if (isResumed()) {
                            sensorManager.registerListener(ENZRegionFragment.this, sensor, SensorManager.SENSOR_DELAY_UI);
                        }

                        //Listing adapter
                        listings.clear();
                        listings.addAll(getListings());
                        // Rows are rebound on a later layout pass, so setting showArticles and
                        // sorting after this call still reach them.
                        listingAdapter.notifyDataSetChanged();
                        listingAdapter.showArticles = isScenicHighlights();

                        //Filters layout area
                        filterLayout.setVisibility(isScenicHighlights() ? View.GONE : listings.isEmpty() ? View.GONE : View.VISIBLE);

                        if (nearMeEnabled) {
                            // check fires sortListener only when the id changes; the explicit sort
                            // below covers the case where the button was already checked, for
                            // example on a reload after a content update.
                            sortByGroup.check(R.id.near_me_radio);
                            Collections.sort(listings, new SortByDistance(mApplicationModel.lastLocation));
                        } else {
                            sortByGroup.check(R.id.rating_radio);
                            Collections.sort(listings, new ENZListingJoin.SortByRank());
                        }

                        //Title
                        titleView.setText(getRegionTitle());
                        getHostActivity().setTitle(getRegionTitle());

                        //Parent
                        final String parentRegion;

                        if (intersection == null) {
                            // A region's parent label comes from parentRegion and an
                            // intersection's from its region; a null or empty label hides
                            // parentView.
                            parentRegion = ENZRegionFragment.this.region.parentRegion == null ? null : ENZRegionFragment.this.region.parentRegion.getLabel();
                        } else {
                            parentRegion = intersection.region == null ? null : intersection.region.getLabel();
                        }

                        Spannable parentString = ENZTextUtil.createInLabel(getHostActivity(), parentRegion);

                        if (TextUtils.isEmpty(parentRegion)) {
                            parentView.setVisibility(View.GONE);
                        } else {
                            parentView.setText(parentString);
                            parentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Navigates to the same parent object whose label is shown,
                                    // with no shared view.
                                    navigationListener.navigateTo(intersection == null ? ENZRegionFragment.this.region.parentRegion : intersection.region, null);
                                }
                            });
                        }

                        //Description
                        descriptionView.getPaint().setSubpixelText(true);
                        descriptionView.setText(Html.fromHtml(intersection == null ? ENZRegionFragment.this.region.getDescriptionText() : intersection.getDescriptionText()));

                        //Load map image
                        final String imageUrl;

                        if (intersection == null) {
                            // An intersection shows its parent region's map image and a region
                            // shows its own.
                            imageUrl = ENZAssetUtils.getAssetPath(getHostActivity(), ENZRegionFragment.this.region);
                        } else {
                            imageUrl = ENZAssetUtils.getAssetPath(getHostActivity(), intersection.region);
                        }

                        // The signature from getMapSignatureName is part of Glide's cache key, so
                        // a cached map is reused only while that name stays the same.
                        GlideApp.with(ENZRegionFragment.this)
                                .load(ENZImageUtil.getMapAssetUrl(imageUrl))
                                .signature(new ObjectKey(ENZImageUtil.getMapSignatureName(getContext())))
                                .fitCenter()
                                .into(mapImageView);

                        // A null asset path hides both the map image and its divider.
                        mapImageView.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
                        mapDivider.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);

                        //Tell the activity whether there are any listings
                        if (getHostActivity() instanceof ENZBaseFragmentActivity) {
                            // Tells the host activity whether the final list is empty.
                            boolean hasListings = !listings.isEmpty();
                            ((ENZBaseFragmentActivity)getHostActivity()).setHasListings(hasListings);
                        }
                    }
                }
            }
        }, new Action1() {
            @Override
            public void call(Object obj) {
                Throwable e = (Throwable) obj;
                // Errors are only logged; the header and list stay as they were.
                Log.e("ENZRegionFragment", e.toString());
            }
        });
    }

    /**
     * Info for the header part, map panel, and listings list. Also updates title bar, and action bar with name
     *
     * @param intersectionId
     */
    private void loadIntersection(@NonNull final String intersectionId) {
        // Does the same work as loadRegion for an intersection, except that markers combine
        // feature articles with activity listings and the trip button is not touched. The
        // callback's intersection parameter shadows the field, and the field is assigned from it
        // first, so both refer to the same object below.
        subscriptions.subscribe(mDataHub.getIntersection(intersectionId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io()), new Action1() {
            @Override
            public void call(Object obj) {
                final ENZIntersection intersection = (ENZIntersection) obj;

                ENZRegionFragment.this.intersection = intersection;

                if (ENZRegionFragment.this.intersection == null) {
                    Crashlytics.logException(new ENZUtil.ENZObjectNotFoundException("Intersection not found: " + intersectionId));

                    //Fall back when the intersection can't be found
                    ENZIntentUtil.openHomeActivity(getActivity(), dualPane);
                } else {
                    trackIntersectionView(intersection);

                    //Center map, and show markers
                    ArrayList markerObjects = JSAArrayUtil.concat(ENZModelUtil.toArticleModels(ENZRegionFragment.this.intersection.features), ENZModelUtil.toListingModels(ENZRegionFragment.this.intersection.activities));

                    // Articles from features come first in the marker list, followed by listings
                    // from activities.
                    mapListener.onMarkersLoaded(markerObjects);
                    mapListener.onZoomChanged(ENZMapFragment.ZoomType.MARKERS, true);
                    mapListener.onLocationChanged((Location)null);
                    mapListener.onMapReady();

                    //Only load if we're on screen
                    if (isAdded() && viewCreated) {
                        //Photo pager
                        photoPager.setAssets(intersection != null ? ENZRegionFragment.this.intersection.getGalleryAssets() : ENZRegionFragment.this.region.getGalleryAssets(), intersection != null ? ENZRegionFragment.this.intersection.getFirstAsset() : ENZRegionFragment.this.region.getFirstAsset());

                        //Start compass
                        if (isResumed()) {
                            sensorManager.registerListener(ENZRegionFragment.this, sensor, SensorManager.SENSOR_DELAY_UI);
                        }

                        //Listing adapter
                        listings.clear();
                        listings.addAll(getListings());
                        listingAdapter.notifyDataSetChanged();
                        listingAdapter.showArticles = isScenicHighlights();

                        //Filters layout area
                        filterLayout.setVisibility(isScenicHighlights() ? View.GONE : listings.isEmpty() ? View.GONE : View.VISIBLE);

                        if (nearMeEnabled) {
                            sortByGroup.check(R.id.near_me_radio);
                            Collections.sort(listings, new SortByDistance(mApplicationModel.lastLocation));
                        } else {
                            sortByGroup.check(R.id.rating_radio);
                            Collections.sort(listings, new ENZListingJoin.SortByRank());
                        }

                        //Title
                        titleView.setText(getRegionTitle());
                        getHostActivity().setTitle(getRegionTitle());

                        //Parent
                        final String parentRegion;

                        if (intersection == null) {
                            parentRegion = ENZRegionFragment.this.region.parentRegion == null ? null : ENZRegionFragment.this.region.parentRegion.getLabel();
                        } else {
                            parentRegion = intersection.region == null ? null : intersection.region.getLabel();
                        }
                        Spannable parentString = ENZTextUtil.createInLabel(getHostActivity(), parentRegion);

                        if (TextUtils.isEmpty(parentRegion)) {
                            parentView.setVisibility(View.GONE);
                        } else {
                            parentView.setText(parentString);
                            parentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    navigationListener.navigateTo(intersection == null ? ENZRegionFragment.this.region.parentRegion : intersection.region, null);
                                }
                            });
                        }

                        //Description
                        descriptionView.getPaint().setSubpixelText(true);
                        descriptionView.setText(Html.fromHtml(intersection == null ? ENZRegionFragment.this.region.getDescriptionText() : intersection.getDescriptionText()));

                        //Load map image
                        final String imageUrl;

                        if (intersection == null) {
                            imageUrl = ENZAssetUtils.getAssetPath(getHostActivity(), ENZRegionFragment.this.region);
                        } else {
                            imageUrl = ENZAssetUtils.getAssetPath(getHostActivity(), intersection.region);
                        }

                        GlideApp.with(ENZRegionFragment.this)
                                .load(ENZImageUtil.getMapAssetUrl(imageUrl))
                                .signature(new ObjectKey(ENZImageUtil.getMapSignatureName(getContext())))
                                .fitCenter()
                                .into(mapImageView);

                        mapImageView.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
                        mapDivider.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);

                        //Tell the activity whether there are any listings
                        if (getHostActivity() instanceof ENZBaseFragmentActivity) {
                            // Tells the host activity whether the final list is empty.
                            boolean hasListings = !listings.isEmpty();
                            ((ENZBaseFragmentActivity)getHostActivity()).setHasListings(hasListings);
                        }
                    }
                }
            }
        }, new Action1() {
            @Override
            public void call(Object obj) {
                Throwable e = (Throwable) obj;
                Log.e("ENZRegionFragment", e.toString());
            }
        });
    }

    /**
     * Adapter for the listings and articles, if showArticles is true, then the article objects are displayed, otherwise we display the listings
     */
    class RegionListingAdapter extends JSACustomArrayRecyclerAdapter {
        /**
         * Set by the load callbacks from isScenicHighlights; when true, every row uses the article
         * layout and skips price and compass binding.
         */
        boolean showArticles;
        private final ENZApplicationModel applicationModel;
        /**
         * Spans are built once per adapter and reused in bindRow: huge and tiny for the price,
         * medium for the distance text.
         */
        private JSATypefaceTextAppearanceSpan hugePriceSpan;
        private JSATypefaceTextAppearanceSpan tinyPriceSpan;
        private JSATypefaceTextAppearanceSpan mediumPriceSpan;

        public RegionListingAdapter(Context context,
                                    List<? extends ENZListingJoin> listings,
                                    ENZApplicationModel applicationModel) {
            // The order of this array matters: getItemViewType looks layouts up by their position
            // in layoutIds.
            super(RegionListingWrapper.class, context, new int[]{R.layout.region_listing_row, R.layout.nearme_row, R.layout.region_article_row}, listings);

            hugePriceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Huge_Price);
            tinyPriceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Tiny_Price);
            mediumPriceSpan = new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_MediumLarge_Black_Archer);

            this.applicationModel = applicationModel;
        }

        /**
         * Only 3 layout types possible, we either want near me, listings, or articles
         *
         * @param position
         */
        @Override
        public final int getItemViewType(int position) {
            // Depends on this fragment's sortByGroup. A row bound under one sort order keeps that
            // layout until it is bound again.
            if (showArticles) {
                //Always use article view
                return JSAIntegerUtil.toList(layoutIds).indexOf(R.layout.region_article_row);
            } else {
                //See what the current sort order is, so we know if the listing or near me view is required
                return (sortByGroup.getCheckedRadioButtonId() == R.id.near_me_radio) ? JSAIntegerUtil.toList(layoutIds).indexOf(R.layout.nearme_row) : JSAIntegerUtil.toList(layoutIds).indexOf(R.layout.region_listing_row);
            }
        }

        @Override
        public final void bindRow(JSACustomViewHolder viewHolder, final int position) {
            final RegionListingWrapper wrapper = (RegionListingWrapper) viewHolder;
            final ENZListingJoin join = (ENZListingJoin) getItem(position);

            //Entire view is clickable
            wrapper.getRow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads listings at the position captured when the row was bound; each sort or
                    // reload calls notifyDataSetChanged, which rebinds rows so the captured
                    // position follows the new order.
                    ENZListingJoin listingJoin = listings.get(position);
                    navigationListener.navigateTo((ENZModel) listingJoin.getPhysicalObject(), v.findViewById(R.id.item_imageview));
                }
            });

            //Bind row view
            final ENZPhysicalObject obj = join.getPhysicalObject();

            wrapper.titleView.setText(obj.getLabel());

            if (!showArticles) {
                //Hide the price fields for listings without a price
                if (obj instanceof ENZListing && !((ENZListing)obj).hasPriceLow()) {
                    wrapper.fromView.setVisibility(View.INVISIBLE);
                    wrapper.priceView.setVisibility(View.INVISIBLE);
                    wrapper.freeEntryView.setVisibility(((ENZListing) obj).isPriceZero() ? View.VISIBLE : View.INVISIBLE);
                } else {
                    // The spans below split this text by position: index 0 gets superscript and
                    // tiny, index 1 up to length - 4 gets huge, and the last four characters get
                    // neither. Example: a 10-character text gets the huge span on indices 1 to 5.
                    // The text must be at least five characters long for that range to be valid.
                    String priceText = String.format(context.getString(R.string._s_nzd), join.getPrice());

                    //Super script $ sign
                    final Spannable freeFirstString = new SpannableString(priceText);
                    freeFirstString.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    //Shrink the $
                    freeFirstString.setSpan(tinyPriceSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    //Make it big
                    freeFirstString.setSpan(hugePriceSpan, 1, freeFirstString.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    wrapper.fromView.setVisibility(View.VISIBLE);
                    wrapper.priceView.setVisibility(View.VISIBLE);

                    wrapper.freeEntryView.setVisibility(View.INVISIBLE);
                    wrapper.priceView.setText(freeFirstString);
                    wrapper.priceView.setIncludeFontPadding(false);
                }

                //Qual mark vs location
                if (wrapper.qualmarkView != null) {
                    // Objects that are not listings never show the badge, and the divider always
                    // shares the badge's visibility.
                    boolean hasQualmark = (obj instanceof ENZListing) ? ((ENZListing) obj).hasQualmarkUrl() : false;
                    wrapper.dividerView.setVisibility(hasQualmark ? View.VISIBLE : View.INVISIBLE);
                    wrapper.qualmarkView.setVisibility(hasQualmark ? View.VISIBLE : View.INVISIBLE);
                    wrapper.qualmarkView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.qualmark));
                } else if (wrapper.compassTextView != null) {
                    //Setup the compass
                    wrapper.dividerView.setVisibility(View.VISIBLE);

                    Location objectLocation = JSALocationUtil.newLocation(obj.getLatitude(), obj.getLongitude());
                    Location currentLocation = applicationModel.lastLocation;

                    //Get distance in km's
                    float distance = 0;
                    if (currentLocation != null) {
                        // distanceTo returns metres, so dividing by 1000 gives kilometres; with no
                        // last location the distance stays 0 and falls into the minimum-distance
                        // text.
                        distance = currentLocation.distanceTo(objectLocation) / 1000;
                    }

                    //Distance format type in km or miles
                    String distanceType = applicationModel.getDistanceUnit();

                    if (distanceType.equals(context.getString(R.string.miles))) {
                        // Converts only when the unit setting equals the miles string.
                        distance = ENZMapUtil.kmToMiles(distance);
                    }

                    // Three bands: below 0.1 uses the fixed minimum string, below 1 the _d_
                    // format, and anything else the _s_ format, each in the unit's variant.
                    // Example: 2500 m is 2.5 km and uses _s_kms, while 80 m is 0.08 km and uses
                    // _min_kms.
                    String metricString = distance < 0.1 ? (distanceType.equals(context.getString(R.string.kilometers)) ? context.getString(R.string._min_kms) : context.getString(R.string._min_mi)) : distance < 1 ? distanceType.equals(context.getString(R.string.kilometers)) ? String.format(context.getString(R.string._d_kms), distance) : String.format(context.getString(R.string._d_mi), distance) : distanceType.equals(context.getString(R.string.kilometers)) ? String.format(context.getString(R.string._s_kms), distance) : String.format(context.getString(R.string._s_mi), distance);

                    Spannable spannableString = new SpannableString(metricString);

                    //Leave the unit suffix out of the span: 3 characters for kilometers, 2 otherwise
                    int releventStringIndex = distanceType.equals(context.getString(R.string.kilometers)) ? 3 : 2;

                    // Example: for kilometres and a 7-character text, the medium span covers
                    // indices 0 to 3 and leaves the 3-character suffix plain.
                    spannableString.setSpan(mediumPriceSpan, 0, spannableString.length() - releventStringIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    wrapper.compassTextView.setText(spannableString);

                    if (currentLocation != null) {
                        float compassBearing = currentLocation.bearingTo(objectLocation);
                        // The arrow angle is the device azimuth minus the bearing to the object;
                        // an azimuth of 90 with a bearing of 30 gives 60. Without a location,
                        // setDirection is not called and a recycled row keeps its previous arrow.
                        float newAngle = compassAzimuth - compassBearing;

                        wrapper.compassImageView.setDirection(newAngle);
                    }
                }
            }

            final ENZModel model = ((ENZModel)obj);
            final ENZAsset listingAsset = model.getFirstAsset();
            final String imageUrl;

            // With no main asset the URL is empty. Otherwise JSANetworkUtil.isFastNetwork(context) decides between
            // the high-res and low-res URL.
            if (listingAsset == null) {
                imageUrl = "";
            } else if (JSANetworkUtil.isFastNetwork(context)) {
                imageUrl = listingAsset.getUrl();
            } else {
                imageUrl = listingAsset.getThumbnailUrl();
            }

            // The thumbnail request loads the local asset URL derived from the same imageUrl and
            // shows it until the main image arrives.
            GlideApp.with(context)
                    .load(imageUrl)
                    .thumbnail(GlideApp.with(context).load(ENZImageUtil.getLocalAssetUrl(imageUrl)))
                    .into(wrapper.imageView);
        }
    }

    /**
     * Holds every view any of the three row layouts might contain; findViewById gives null for
     * views a layout lacks, and bindRow tells the two non-article layouts apart by whether
     * qualmarkView or compassTextView is non-null.
     */
    static class RegionListingWrapper extends JSACustomViewHolder {
        //All layouts
        public ImageView imageView;

        //Standard layout
        public TextView freeEntryView;
        public TextView titleView;
        public TextView fromView;
        public TextView priceView;
        public ImageView qualmarkView;

        //For divider for qual mark and nearme_row layout
        public View dividerView;

        //For nearme_row layout
        public TextView compassTextView;
        public ENZCompassImageView compassImageView;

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
            compassImageView = (ENZCompassImageView) row.findViewById(R.id.compass_imageview);
        }
    }

    /**
     * Chooses a tracker by argument key, so a fragment built with newInstanceForModel tracks
     * nothing here; its views are tracked only in the load callbacks. Null fields are skipped by
     * both trackers.
     */
    @Override
    public final void onTrackPageView() {
        //Track intersection
        if (getArguments().containsKey(ARG_INTERSECTION)) {
            trackIntersectionView(intersection);
        } else if (getArguments().containsKey(ARG_REGION)) {
            trackRegionView(region);
        }
    }

    /**
     * Records a TOPIC_HUB breadcrumb with the region's nameKey as sub-section; a null region
     * records nothing.
     */
    private static void trackRegionView(ENZRegion region) {
        if (region != null) {
            ENZAnalyticsUtil.AnalyticsTracker analytics = ENZApplication.getAnalyticsTracker();
            ENZAnalyticsUtil.Breadcrumb crumb = new ENZAnalyticsUtil.Breadcrumb();
            crumb.mPageType = ENZAnalyticsUtil.TrackablePageType.TOPIC_HUB;
            crumb.mSubSection = region.nameKey;
            analytics.trackBreadcrumb(crumb);
        }
    }

    /**
     * Records a TOPIC_INTERSECTION breadcrumb with the intersection's nameKey as sub-section; a
     * null intersection records nothing.
     */
    private static void trackIntersectionView(ENZIntersection intersection) {
        if (intersection != null) {
            ENZAnalyticsUtil.AnalyticsTracker analytics = ENZApplication.getAnalyticsTracker();
            ENZAnalyticsUtil.Breadcrumb crumb = new ENZAnalyticsUtil.Breadcrumb();
            crumb.mPageType = ENZAnalyticsUtil.TrackablePageType.TOPIC_INTERSECTION;
            crumb.mSubSection = intersection.nameKey;
            analytics.trackBreadcrumb(crumb);
        }
    }

    /**
     * Orders items by straight-line distance from the given location, nearest first. Example:
     * items 500 m and 1200 m away compare as -1. With a null location every pair compares as 0.
     */
    public static class SortByDistance implements Comparator {
        private final Location location;

        public SortByDistance(Location location) {
            this.location = location;
        }

        @Override
        public int compare(Object o1, Object o2) {
            ENZListingJoin one = (ENZListingJoin) o1;
            ENZListingJoin two = (ENZListingJoin) o2;

            ENZPhysicalObject l1 = one.getPhysicalObject();
            ENZPhysicalObject l2 = two.getPhysicalObject();

            Location one_location = JSALocationUtil.newLocation(l1.getLatitude(), l1.getLongitude());
            Location two_location = JSALocationUtil.newLocation(l2.getLatitude(), l2.getLongitude());

            if (location != null) {
                float one_distance = location.distanceTo(one_location);
                float two_distance = location.distanceTo(two_location);

                if (one_distance > two_distance) {
                    return 1;
                } else if (one_distance < two_distance) {
                    return -1;
                }
            }

            return 0;
        }
    }

    /**
     * Has no methods; onActivityCreated stores the parent fragment or host activity that
     * implements it in listener, preferring the parent.
     */
    public interface FragmentListener {
    }
}
