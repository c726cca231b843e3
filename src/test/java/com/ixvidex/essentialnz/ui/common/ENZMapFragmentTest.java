/*
 * Checks the map view of a region page: one marker per listing, marker icons, the popup a marker
 * tap shows, the type filter and the my-location button. Each test resets statics first. openMap
 * then opens the page, toggles the map from the menu and waits for the expected marker count. It
 * stores the activity and map fragment in the fields that the tests and marker read. Taps go
 * through tap, which sends a down and an up and lets the popup animate.
 */
package com.ixvidex.essentialnz.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;
import com.ixvidex.essentialnz.utils.ENZMapUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The map on a region page (mostly Auckland, region 200: listings 500-503, 505, 550), through the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ENZMapFragmentTest {
    /**
     * Set by openMap; each test opens its own page.
     */
    private ENZRegionFragmentActivity activity;
    private ENZMapFragment map;

    @Before
    public void freshProcess() {
        // Statics are reset so each test starts as in a fresh process.
        TestApp.resetStatics();
    }

    static void tap(View view, float x, float y) {
        // Both events share the down time t, and the up comes 50 ms later, which the view reads as
        // a short tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // lets the popup's animations run
    }

    /** Opens a region or intersection page and toggles it to the map, as the menu's map action does. */
    private void openMap(Parcelable page, int markerCount) throws Exception {
        // The page goes in as a parcelled extra under extra_region; the tests pass both a region
        // and an intersection this way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ENZRegionFragmentActivity.class)
                .putExtra("extra_region", page);
        activity = Robolectric.buildActivity(ENZRegionFragmentActivity.class, intent).setup().visible().get();
        // The map toggle is a menu action, clicked through the shadow.
        shadowOf(activity).clickMenuItem(R.id.action_toggle_map);
        map = (ENZMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // Markers appear after the toggle, so the test waits for the exact count.
        TestApp.waitFor(() -> map.markers.size() == markerCount);
    }

    private void openRegionMap() throws Exception {
        // Auckland, region 200, shows six markers, one per listing named in the header.
        openMap(new ENZRegion("200"), 6);
    }

    /**
     * Searches the markers one by one by title; a missing title fails the test with its name.
     */
    private Marker marker(String title) {
        for (Marker marker : map.markers) {
            if (marker.getTitle().equals(title)) return marker;
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void regionPageTogglesToMapWithOneMarkerPerListing() throws Exception {
        openRegionMap();
        assertTrue(map.isVisible());
        // The map replaces the list by hiding the content fragment, which stays attached.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment).isHidden());
        // Compared as sets, so marker order does not matter.
        Set<String> titles = new HashSet<>();
        for (Marker marker : map.markers) titles.add(marker.getTitle());
        assertEquals(new HashSet<>(Arrays.asList("Harbourside Hotel", "Viaduct Seafood Kitchen", "Harbour Sailing Experience",
                "Domain Museum Walk", "Waiheke Ferry", "Auckland i-SITE Visitor Centre")), titles);
    }

    @Test
    public void markersCarryTheIconOfTheirMapIconType() throws Exception {
        openMap(new ENZIntersection("400"), 4); // Food & Wine in Auckland: Sky Tower (320), listings 501, 504, 505
        // Each marker's icon resource is the one ENZMapUtil gives for its type.
        assertEquals(ENZMapUtil.getMapIconId("food"), marker("Viaduct Seafood Kitchen").getIcon().getResourceId());
        assertEquals(ENZMapUtil.getMapIconId("transport"), marker("Waiheke Ferry").getIcon().getResourceId());
        assertEquals(ENZMapUtil.getMapIconId("activity"), marker("Waiheke Wine Tour").getIcon().getResourceId());
    }

    @Test
    public void markerTapShowsPopupAndPopupTapOpensListing() throws Exception {
        openRegionMap();
        // The marker's position is projected to screen pixels, and the tap lands 5 px above it.
        Point point = map.googleMap.getProjection().toScreenLocation(marker("Domain Museum Walk").getPosition());
        tap(map.mapView, point.x, point.y - 5);
        View popup = activity.findViewById(R.id.map_info_overlay);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Domain Museum Walk", ((TextView) popup.findViewById(R.id.map_popup_title_textview)).getText().toString());

        // A tap on the map away from the markers hides the popup; the marker brings it back.
        tap(map.mapView, 5, map.mapView.getHeight() / 2);
        // The popup becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, popup.getVisibility());
        point = map.googleMap.getProjection().toScreenLocation(marker("Domain Museum Walk").getPosition());
        tap(map.mapView, point.x, point.y - 5);
        assertEquals(View.VISIBLE, popup.getVisibility());

        // A tap inside the popup opens the listing it shows, Domain Museum Walk with id 503.
        tap(popup, 20, 20);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ENZListingFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("503", ((ENZListing) next.getParcelableExtra("listing")).id);
    }

    @Test
    public void filterLeavesOnlyMarkersOfThatType() throws Exception {
        openRegionMap();
        activity.findViewById(R.id.filter_by_activity_button).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Finds the dialog row labelled Culture & Heritage; its index is then passed as both
        // position and id in the click.
        int culture = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Culture & Heritage".equals(list.getAdapter().getItem(i).toString())) culture = i;
        }
        list.performItemClick(list.getChildAt(culture), culture, culture);
        // Filtering changes the markers, so the test waits until only one is left.
        TestApp.waitFor(() -> map.markers.size() == 1);
        assertEquals(1, map.markers.size());
        assertEquals("Domain Museum Walk", map.markers.get(0).getTitle());
    }

    @Test
    public void myLocationMovesTheCameraToTheUser() throws Exception {
        // Both location permissions are granted and the device location is set before the page
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestApp.setDeviceLocation(-36.80, 174.70);
        openRegionMap();
        activity.findViewById(R.id.my_location_button).performClick();
        ShadowLooper.idleMainLooper();
        // The camera target must equal the location set above, to within 1e-6 degrees.
        assertEquals(-36.80, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(174.70, map.googleMap.getCameraPosition().target.longitude, 1e-6);
    }
}
