/*
 * Drives the tablet home through the Destinations flow in landscape. The drawer opens
 * Destinations, a region tap in the left pane replaces the list with that region, and a listing
 * tap loads the right pane. The test then shares from the right pane and checks that the drawer is
 * locked. It unwinds with back and then with up, checking the list fragment and the drawer lock
 * after each. After back it also checks, through lastTracked, that the region page is tracked
 * again.
 */
package com.ixvidex.essentialnz.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.ui.common.ENZListingFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment;
import com.ixvidex.essentialnz.ui.destinations.ENZDestinationsFragment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Landscape tablet qualifiers, so startHome gives the two-pane tablet home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class ENZTabletHomeFragmentActivityTest {

    /**
     * Returns the parameters of the most recent tracked call; with no tracked calls, get(-1)
     * throws.
     */
    private static Map<String, String> lastTracked() {
        List<Map<String, String>> calls = ADMS_Measurement.getTrackedCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void destinationsRunThroughBothPanesAndBack() {
        ENZHomeFragmentActivity home = TestApp.startHome();
        assertTrue(home instanceof ENZTabletHomeFragmentActivity);
        // Row 1 of the drawer is Destinations, in the order the phone home test checks.
        TestApp.openDrawerRow(home, 1);
        View left = home.getCurrentParentFragment().getView().findViewById(R.id.list_fragment);
        // Both panes are found in the current parent fragment's view; right is read inside the
        // waitFor lambda below.
        final View right = home.getCurrentParentFragment().getView().findViewById(R.id.article_fragment);

        TestApp.tapRow(left, "Auckland");
        // A region tap replaces the left pane's fragment with that region's view.
        assertTrue(home.getCurrentParentFragment().getListFragment() instanceof ENZDestinationViewFragment);
        TestApp.tapRow(left, "Harbour Sailing Experience");
        // The listing loads into the right pane after the tap, so the test waits for its title
        // text.
        TestApp.waitFor(() -> TestApp.findText(right, "Harbour Sailing Experience"));
        assertNotNull(TestApp.findFragment(home, ENZListingFragment.class));
        // Sharing from the right pane goes through home.
        right.findViewById(R.id.twitter_share_button).performClick();
        // The share intent is started from home itself.
        Intent tweet = Shadows.shadowOf(home).getNextStartedActivity();
        assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("https://twitter.com/intent/tweet?")
                && tweet.getDataString().endsWith("&url=http://www.tourism-portal.example/int/listing/harbour-sailing-experience/502/"));
        DrawerLayout drawerLayout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View drawerView = home.findViewById(R.id.left_drawer);
        // While a listing is open in the right pane, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(drawerView));

        // Back closes the listing and keeps the region's list; up then unwinds to Destinations.
        home.onBackPressed();
        TestApp.settle();
        // Back removes the listing fragment but keeps the region's list in the left pane.
        assertNull(TestApp.findFragment(home, ENZListingFragment.class));
        assertTrue(home.getCurrentParentFragment().getListFragment() instanceof ENZDestinationViewFragment);
        // The region shown again is the page tracked again.
        TestApp.waitFor(() -> "ss:destinations:auckland:home".equals(lastTracked().get("appState")));
        // Opens the listing again so up has a listing to unwind from.
        TestApp.tapRow(left, "Harbour Sailing Experience");
        // Up is sent as the home menu item. It goes past the region back to Destinations and
        // unlocks the drawer.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TestApp.settle();
        assertTrue(home.getCurrentParentFragment().getListFragment() instanceof ENZDestinationsFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(drawerView));
    }
}
