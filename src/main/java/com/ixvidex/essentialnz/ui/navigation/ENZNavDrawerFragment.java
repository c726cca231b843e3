/*
 * Navigation drawer list that shows six fixed sections and passes each tap on to the hosting
 * activity through FragmentListener. The list is built in onActivityCreated. A selection asked for
 * before then is held in pendingPosition and replayed once listReady is set. Choosing Near me
 * first checks location permissions and may show a snackbar or request them instead of switching
 * sections; it then re-highlights the row that matches the activity's current parent fragment. The
 * fragment is registered with the event bus between onStart and onStop, so trip item updates
 * redraw the list, where the Your trip row carries a badge with the trip item count.
 */
package com.ixvidex.essentialnz.ui.navigation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.event.ENZEventTripItemsUpdatedEvent;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.common.ENZParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZDestinationsParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZNearMeParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZSearchParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZSettingsParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZTop10ParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZYourTripParentFragment;
import com.ixvidex.essentialnz.ui.transition.ENZTransitionMessage;
import com.ixvidex.essentialnz.ui.transition.ENZTransitionView;
import com.ixvidex.essentialnz.utils.ENZPermissionUtil;
import com.ixvidex.essentialnz.utils.ENZUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.ui.JDHDaggerListFragment;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAIntentUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ENZNavDrawerFragment extends JDHDaggerListFragment implements ENZTransitionView.TransitionViewListener {

    /**
     * Coarse and fine location are checked and requested together, and Near me only opens when
     * every entry is granted.
     */
    static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Callbacks interface for the hosting activity.
     */
    public interface FragmentListener {
        void showTop10Fragment();

        void showDestinations();

        void showNearMe();

        void showYourTrip();

        void showSearch();

        void showSettings();

        /**
         * selectItem uses this after a Near me tap to choose the row to highlight; a null result
         * leaves row 0 selected.
         */
        ENZParentFragment getCurrentParentFragment();

        void refreshTitleAndMenu();

        void closeDrawer();
    }

    @Inject
    ENZApplicationModel mApplicationModel;

    @Inject
    EventBus mEventBus;

    @Inject
    ENZLocationProvider mLocationProvider;

    private NavAdapter navAdapter;
    /**
     * Set in onActivityCreated only when the hosting activity implements FragmentListener.
     */
    private FragmentListener fragmentListener;
    /**
     * Holds a position requested before the list exists; selectItem clears it, so it is replayed
     * at most once.
     */
    private Integer pendingPosition;
    /**
     * Becomes true at the end of onActivityCreated, after the adapter and click listener are
     * installed.
     */
    private boolean listReady;

    private View rootView;
    private ENZTransitionMessage transitionMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because selectItem anchors its permission snackbars to this view.
        rootView = inflater.inflate(R.layout.navigation_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // onDismiss relies on this object, which works through the default shared preferences and
        // the event bus.
        transitionMessage = new ENZTransitionMessage(sharedPreferences, mEventBus);

        ENZTransitionView transitionView = (ENZTransitionView) view.findViewById(R.id.transition_view);
        transitionView.setDismissible(false);
        // The transition view reports back through onDismiss and onLearnMore on this fragment.
        transitionView.setTransitionViewListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The instance and its fields are kept across activity re-creation; onActivityCreated
        // still runs again and rebuilds the adapter.
        super.setRetainInstance(true);

        if ( getActivity() instanceof FragmentListener ) {
            fragmentListener = (FragmentListener) getActivity();
        }

        // Populate list entries
        List<NavItem> dataList = new ArrayList<>();
        // The order of these rows defines positions 0 to 5, which selectItem switches on and which
        // the parent fragment check maps back to, so any reordering has to change both.
        dataList.add(new NavItem(R.string.top_10_experiences, R.drawable.nav_top_10));
        dataList.add(new NavItem(R.string.destinations, R.drawable.nav_destinations));
        dataList.add(new NavItem(R.string.near_me, R.drawable.nav_near_me));
        // The Your trip icon is a layer list because bindRowItem casts it to LayerDrawable to draw
        // the badge.
        dataList.add(new NavItem(R.string.your_trip, R.drawable.nav_your_trip_layerlist));
        dataList.add(new NavItem(R.string.search, R.drawable.nav_search));
        dataList.add(new NavItem(R.string.settings, R.drawable.nav_settings));

        navAdapter = new NavAdapter(getActivity(), dataList, mApplicationModel);
        getListView().setAdapter(navAdapter);
        getListView().setOnItemClickListener(new DrawerItemClickListener());

        // Highlight top 10 list item
        getListView().setItemChecked(0, true);

        // From here on, requestSelection applies a position at once; a request that came in
        // earlier is replayed just below.
        listReady = true;
        if ( pendingPosition != null ) {
            selectItem(pendingPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment only receives trip update events while started; onResume refreshes the
        // list, so a badge change made while stopped still shows.
        mEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        navAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDismiss() {
        transitionMessage.dismiss();
    }

    @Override
    public final void onLearnMore() {
        getContext();
        final String url =
                "https://www.tourism-guide.example/int/utilities/guide-app/";
        // Opens a fixed web page through a view intent.
        startActivity(JSAIntentUtil.createViewIntent(url));
    }

    /**
     * List item click-handler.
     */
    class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Handle list item selection and delegate action.
     */
    private void selectItem(int position) {
        // Cleared first so a replayed request is not applied again the next time onActivityCreated
        // runs.
        pendingPosition = null;

        // Delegate action to callback listener
        switch (position) {
            // Cases 0, 1, 3, 4 and 5 reach the shared highlight, title and close steps after the
            // switch, while case 2 handles its own highlighting and returns early.
            case 0:
                fragmentListener.showTop10Fragment();
                break;

            case 1:
                fragmentListener.showDestinations();
                break;

            case 2:

                // Reset the database helper
                ENZApplication.resetDbHelper();

                // Check if the permissions are granted
                boolean isPermissionGranted = true;

                // Every location permission has to be granted
                for (String permission : LOCATION_PERMISSIONS) {
                    // The loop stops at the first missing permission, because a single denied
                    // entry is enough to take the request path.
                    if (ActivityCompat.checkSelfPermission(getContext(), permission) !=
                            PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = false;
                        break;
                    }
                }

                // If the permission is not granted yet
                if ( !isPermissionGranted ) {

                    // Check if we have requested the permission before
                    boolean requestedPermissionBefore = mApplicationModel.hasRequestedLocationPermission();

                    // Check if we should display the rationale message
                    boolean shouldShowRationale = ActivityCompat
                            .shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

                    // If the permission was requested before and no rationale should be shown,
                    // the user has permanently denied the permission
                    if ( !shouldShowRationale && requestedPermissionBefore ) {

                        // Display a snackbar to guide user to settings page
                        Snackbar.make(rootView, R.string.msg_permission_permanently_denied, Snackbar.LENGTH_LONG)
                                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.snack_bar_action))
                                .setAction(R.string.settings, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Redirect to the application settings page
                                        Intent appSettingsIntent = ENZPermissionUtil.createAppSettingsIntent(getActivity());
                                        // Opens the app's system settings page, where a
                                        // permanently denied permission can be turned back on.
                                        getActivity().startActivity(appSettingsIntent);
                                    }
                                })
                                .show();
                    } else if ( ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION ) || shouldShowRationale ){

                        // Display an explanation of why the permission needs to be granted before
                        // requesting the permission
                        Snackbar.make(rootView, R.string.permission_locations_rationale, Snackbar.LENGTH_LONG)
                                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.snack_bar_action))
                                .setAction(R.string.request, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the same request code as the direct request further
                                        // down.
                                        ActivityCompat.requestPermissions(getActivity(), LOCATION_PERMISSIONS, 202);
                                    }
                                })
                                .show();
                    } else {
                        // Request the permission directly, remembering that it was asked for
                        mApplicationModel.markLocationPermissionRequested();
                        // Only this branch sets the flag that later separates a permanent denial
                        // from a first request. Example: on the first tap the flag is false and no
                        // rationale is due, so this branch runs and sets it. If the user then
                        // denies with don't ask again, the next tap sees no rationale and the flag
                        // set, and gets the settings snackbar instead.
                        ActivityCompat.requestPermissions(getActivity(), LOCATION_PERMISSIONS, 202);
                    }
                } else {
                    // Runs only when every location permission is granted; the last location is
                    // fetched before the Near me section is shown.
                    mLocationProvider.requestLastLocation();
                    fragmentListener.showNearMe();
                    fragmentListener.closeDrawer();
                }

                // Runs on every Near me path, including those that only showed a snackbar or asked
                // for permission.
                fragmentListener.refreshTitleAndMenu();

                // The tapped row is unchecked because the section may not have changed; the
                // highlight is rebuilt from the active fragment below.
                getListView().setItemChecked(position, false);

                // Determine selected item based on active fragment
                int selectedPosition = 0;
                // Maps the activity's current parent fragment back to its row; a null fragment or
                // an unmatched type leaves row 0 selected.
                ENZParentFragment activeFragment = fragmentListener.getCurrentParentFragment();

                if (activeFragment != null) {
                    if (activeFragment instanceof ENZTop10ParentFragment) {
                        // Top 10
                        selectedPosition = 0;

                    } else if (activeFragment instanceof ENZDestinationsParentFragment) {
                        // Destinations
                        selectedPosition = 1;

                    } else if (activeFragment instanceof ENZNearMeParentFragment) {
                        // Near me
                        selectedPosition = 2;

                    } else if (activeFragment instanceof  ENZYourTripParentFragment) {
                        // Your trip
                        selectedPosition = 3;

                    } else if (activeFragment instanceof ENZSearchParentFragment) {
                        // Search
                        selectedPosition = 4;

                    } else if (activeFragment instanceof ENZSettingsParentFragment) {
                        // Settings
                        selectedPosition = 5;
                    }
                }

                // Update the currently selected highlighted item
                getListView().setItemChecked(selectedPosition, true);
                // Returning skips the shared steps below, so in this case the drawer is only
                // closed when the permission was already granted.
                return;

            case 3:
                fragmentListener.showYourTrip();
                break;

            case 4:
                fragmentListener.showSearch();
                break;

            case 5:
                // A position outside 0 to 5 matches no case but still reaches the highlight, title
                // and close steps below.
                fragmentListener.showSettings();
                break;
        }

        // Highlight the selected item
        getListView().setItemChecked(position, true);

        // Update the title bar with appropriate name
        fragmentListener.refreshTitleAndMenu();

        // The new section shows once the drawer closes; its title follows in onDrawerClosed.
        fragmentListener.closeDrawer();
    }

    /**
     * Selection can be requested even where the list is not ready; it is applied once the list is set up.
     */
    public final void requestSelection(int position) {
        // Stored even when the list is ready, because selectItem clears it. Example:
        // requestSelection(3) before onActivityCreated stores 3, and onActivityCreated then calls
        // selectItem(3), which shows Your trip.
        pendingPosition = position;
        if ( listReady ) {
            selectItem(position);
        }
    }

    /**
     * Single row item used to support List view.
     */
    static class RowWrapper extends JSACustomRowWrapper {

        /**
         * The row view itself is the TextView; the constructor casts it, so the root of
         * nav_drawer_row has to be a TextView.
         */
        private final TextView mTextView;

        public RowWrapper(View view) {
            super(view);
            mTextView = (TextView)view;
        }
    }

    /**
     * Single data item used to populate List view.
     */
    static class NavItem {

        /**
         * Also serves as the row's identity, since bindRowItem compares it with R.string.your_trip
         * to decide whether to draw the badge.
         */
        private final int titleRes;
        /**
         * For the Your trip row this has to resolve to a LayerDrawable.
         */
        private final int iconRes;

        NavItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes  = iconRes;
        }
    }

    /**
     * Generic array adapter for list of data items.
     */
    static class NavAdapter extends JSACustomArrayAdapter {

        /**
         * The trip items are read from this model on every bind, so notifyDataSetChanged is enough
         * to bring the badge up to date.
         */
        private final ENZApplicationModel applicationModel;

        NavAdapter(Context context, List<? extends NavItem> dataList, ENZApplicationModel model) {
            // Each inflated nav_drawer_row is wrapped in a RowWrapper.
            super(RowWrapper.class, context, R.layout.nav_drawer_row, dataList);
            applicationModel = model;
        }

        @Override
        protected final void bindRowItem(JSACustomRowWrapper rw, Object rd) {
            RowWrapper rowWrapper = (RowWrapper) rw;
            NavItem    rowData    = (NavItem) rd;

            rowWrapper.mTextView.setText(rowData.titleRes);

            // Draw a badge over the 'YourTrip' drawable if the trip has items
            if (rowData.titleRes == R.string.your_trip && !JSAArrayUtil.isNullOrEmpty(applicationModel.mUserModel.getTripItems())) {
                // Use the LayerDrawable to draw a badge with the item count over the icon
                LayerDrawable icon = (LayerDrawable) ENZApplication.getContext().getResources().getDrawable(rowData.iconRes);

                // Setup badge count
                int itemCount = applicationModel.mUserModel.getTripItems().size();
                // The badge count is drawn onto the drawable just loaded from the resources, which
                // is then set as the row's left compound drawable.
                ENZUtil.setBadgeCount(getContext(), icon, itemCount);
                rowWrapper.mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            } else {
                // Rows other than Your trip, and Your trip with no items, get the plain icon, so a
                // badge drawn earlier is replaced once the trip is empty.
                rowWrapper.mTextView.setCompoundDrawablesWithIntrinsicBounds(rowData.iconRes, 0, 0, 0);
            }
        }
    }

    /**
     * Delivered on the main thread, where the adapter may be updated; rebinding redraws the Your
     * trip badge with the new count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ENZEventTripItemsUpdatedEvent event) {
        navAdapter.notifyDataSetChanged();
    }
}
