/*
 * Robolectric UI test that drives the home screen through its drawer. It fakes a network location
 * fix, switches the distance unit on the settings screen to the second choice, and checks the
 * settings text. It also checks that Feedback starts the feedback activity, then opens another
 * drawer row and reads one listing's distance label. Location permissions and the last known fix
 * are prepared before any screen is started.
 */
package com.ixvidex.essentialnz.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.ui.activities.ENZFeedbackFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ENZSettingsFragmentTest {

    @Test
    public void milesChosenInSettingsShowInNearMeDistances() {
        Context app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted on the application shadow, so the app's
        // permission checks pass without a prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The provider must be enabled and given a last known fix; the fix carries the current
        // time rather than zero.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-36.85);
        here.setLongitude(174.76);
        here.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        final Activity home = TestApp.startHome();
        // Drawer row 5 is expected to put the settings screen into content_frame, where the
        // lookups below search.
        TestApp.openDrawerRow(home, 5);
        View settings = home.findViewById(R.id.content_frame);
        ((View) TestApp.findText(settings, "Distance unit").getParent().getParent()).performClick();
        // settle lets the click's posted work run, so the unit chooser dialog exists before it is
        // fetched.
        TestApp.settle();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking list position 1 picks the second entry, which the following assertion expects
        // to be Miles.
        units.getListView().performItemClick(units.getListView().getChildAt(1), 1, 1);
        TestApp.settle();
        // Both labels are searched in the settings view captured earlier, so that screen must
        // still be the one shown in content_frame.
        assertTrue(TestApp.findText(settings, "Miles") != null);
        assertTrue(TestApp.findText(settings, "2.3.15") != null);
        ((View) TestApp.findText(settings, "Feedback").getParent().getParent()).performClick();
        // The Feedback screen is not followed; only the component of the next started intent is
        // compared.
        assertEquals(ENZFeedbackFragmentActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Near Me opens on its map; the list shows each listing's distance.
        TestApp.openDrawerRow(home, 2);
        // The toolbar title is the signal that drawer row 2's screen has loaded.
        TestApp.waitFor(() -> TestApp.findText(home.findViewById(R.id.toolbar), "Around Auckland"));
        // Near Me opens on its map, so the toggle switches to the list before rows are looked up.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_toggle_map);
        TestApp.settle();
        TextView hotel = TestApp.findText(home.findViewById(R.id.content_frame), "Harbourside Hotel");
        // The listing row is two levels above its title view, and its compass_textview holds the
        // distance, which must now carry the miles suffix.
        View row = (View) hotel.getParent().getParent();
        assertEquals("0.5 mi", ((TextView) row.findViewById(R.id.compass_textview)).getText().toString());
    }
}
