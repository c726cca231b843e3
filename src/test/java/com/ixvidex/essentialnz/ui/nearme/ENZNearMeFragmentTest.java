/*
 * Tests the Near Me screen opened from the phone home's drawer, and the Nearby screen for one
 * listing. The device location is set through TestApp and LocationManager, and permissions are
 * granted or withheld on the shadow application. Each test resets static state, builds a visible
 * home, taps the Near Me drawer row and then waits for the title, or for the intent or request
 * that shows how the location was handled. Lists are read from the recycler view's laid-out
 * children, so the narrow, tall screen qualifier affects how many rows can be seen.
 */
package com.ixvidex.essentialnz.ui.nearme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.ui.activities.ENZNoUserLocationFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZOutOfNZFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZNearbyFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Near Me, Nearby and the location screens, with the device location set through LocationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ENZNearMeFragmentTest {
    /**
     * Both location permissions: most tests grant them together, and the denial test passes them
     * back as the denied pair.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private ENZPhoneHomeFragmentActivity home;

    @Before
    public void freshProcess() {
        // Static state is reset so each test starts as a fresh process would.
        TestApp.resetStatics();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private void openHome() {
        // visible() attaches the window so views are laid out and clickable; idling the main
        // looper runs the work home posts while starting.
        home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the drawer's Near Me row. */
    private void tapNearMe() {
        TestApp.openDrawerRow(home, 2);
    }

    /**
     * Collects the given text view from each laid-out child of the recycler view and skips
     * children without that id, so only rows on screen are counted.
     */
    private static List<String> rowTexts(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; returns the first
     * match or null. It finds snackbar messages by their text.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void nearMeListsWhatIsInRangeNearestFirstInKmThenMiles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The location lies between two seeded listings, so the first rows come out under 0.1 km
        // away.
        TestApp.setDeviceLocation(-36.8443, 174.7663); // between Harbourside Hotel (500) and the i-SITE (550)
        openHome();
        tapNearMe();
        TestApp.waitFor(() -> "Around Auckland".equals(String.valueOf(home.getTitle())));
        assertEquals("Around Auckland", home.getTitle().toString());
        // Near Me opens on the map; the toggle shows the list.
        shadowOf(home).clickMenuItem(R.id.action_toggle_map);
        // Idling after the toggle lets the list replace the map before the rows are read.
        ShadowLooper.idleMainLooper();

        // Everything within 100 km but the Waiheke tour (tours are left out), nearest first.
        assertEquals(Arrays.asList("Harbourside Hotel", "Auckland i-SITE Visitor Centre", "Waiheke Ferry",
                "Harbour Sailing Experience", "Sky Tower", "Viaduct Seafood Kitchen", "Domain Museum Walk"),
                rowTexts(home, R.id.title_textview));
        // Distances under 0.1 show as "<0.1", short ones keep one decimal (0.2 kms), and the 2.06
        // km walk rounds to "2 kms".
        List<String> distances = rowTexts(home, R.id.compass_textview);
        assertEquals("<0.1 kms", distances.get(0));
        assertEquals("0.2 kms", distances.get(2));
        assertEquals("2 kms", distances.get(6)); // 2.06 km, rounded

        // Sort by price, lowest first: the hotel (from $189) comes last.
        home.findViewById(R.id.low_high_radio).performClick();
        // Sorting by price must be idled through before the rows are read.
        ShadowLooper.idleMainLooper();
        List<String> byPrice = rowTexts(home, R.id.title_textview);
        assertEquals("Harbourside Hotel", byPrice.get(byPrice.size() - 1));

        // The unit setting changes to miles; Near Me shows miles when it is opened again.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("pref_use_km", home.getString(R.string.miles)).commit();
        // The unit preference is committed synchronously; leaving through drawer row 0 and tapping
        // Near Me again reopens the screen, which then shows miles: 0.2 km is about 0.12 mi and
        // shows as 0.1, and 2.06 km is about 1.28 mi and shows as 1.
        TestApp.openDrawerRow(home, 0);
        tapNearMe();
        // Waiting for all seven distance texts keeps the check from reading the list as it was
        // before the reopen.
        TestApp.waitFor(() -> rowTexts(home, R.id.compass_textview).size() == 7);
        distances = rowTexts(home, R.id.compass_textview);
        assertEquals("<0.1 mi", distances.get(0));
        assertEquals("0.1 mi", distances.get(2));
        assertEquals("1 mi", distances.get(6));
    }

    @Test
    public void mapFilterAppliesToTheNearMeList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        TestApp.setDeviceLocation(-36.8443, 174.7663);
        openHome();
        tapNearMe();
        TestApp.waitFor(() -> "Around Auckland".equals(String.valueOf(home.getTitle())));
        // The filter dialog lists "all activities" at position 0, so the click at position 1 picks
        // Accommodation.
        home.findViewById(R.id.filter_by_activity_button).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Accommodation", String.valueOf(choices.getAdapter().getItem(1))); // after "all activities"
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        shadowOf(home).clickMenuItem(R.id.action_toggle_map);
        ShadowLooper.idleMainLooper();
        // After the filter and the switch to the list, the hotel is the only row left.
        assertEquals(Arrays.asList("Harbourside Hotel"), rowTexts(home, R.id.title_textview)); // the only accommodation near by
    }

    @Test
    public void deniedPermissionShowsRationaleThenSettings() throws Exception {
        // No permission has been granted, so tapping Near Me requests it with request code 202;
        // the test passes the same code back when reporting the denial.
        openHome();
        tapNearMe();
        assertEquals(202, shadowOf(home).getLastRequestedPermission().requestCode);
        // The user denies; Android then offers the rationale.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // With the rationale flag set and both permissions denied, the next tap must show the
        // rationale snackbar.
        home.onRequestPermissionsResult(202, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        tapNearMe();
        TextView rationale = findText(home.getWindow().getDecorView(), home.getString(R.string.permission_locations_rationale));
        assertNotNull("rationale snackbar", rationale);

        // Denied for good: the snackbar leads to the app's settings.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        // With the rationale flag cleared after a denial, the tap shows the permanently-denied
        // snackbar; its action button, found through the message view's parent, opens the app
        // details settings.
        tapNearMe();
        TextView denied = findText(home.getWindow().getDecorView(), home.getString(R.string.msg_permission_permanently_denied));
        ((View) denied.getParent()).findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void locationFarOutsideNewZealandOpensOutOfNZScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // London lies far outside New Zealand, so Near Me starts the out-of-NZ screen; the wait
        // only peeks, leaving the intent for the assertion to take.
        TestApp.setDeviceLocation(51.5072, -0.1276); // London
        openHome();
        tapNearMe();
        TestApp.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ENZOutOfNZFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationOffAndSettingsDeclinedOpensNoLocationScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // With both providers disabled, Near Me asks for location settings through an intent
        // sender with request code 100.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openHome();
        tapNearMe();
        TestApp.waitFor(() -> shadowOf(home).getLastIntentSenderRequest() != null);
        assertEquals(100, shadowOf(home).getLastIntentSenderRequest().requestCode);
        // The user comes back from the location settings without turning location on.
        home.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // Returning RESULT_CANCELED for request 100 must start the no-location screen.
        assertEquals(ENZNoUserLocationFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyListsAroundTheListingWithoutIt() throws Exception {
        // What a listing page hands on from "see activities nearby": its listing, as the data hub reads it.
        ENZListing harbourside = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZDataHub.class)
                .getListing("500").toBlocking().first();
        // Listing 500 is read through the data hub, blocking for its first emission, and handed on
        // parcelled under "listing", as a listing page would.
        Intent nearbyIntent = new Intent(RuntimeEnvironment.getApplication(), ENZNearbyFragmentActivity.class)
                .putExtra("listing", (Parcelable) harbourside);
        ENZNearbyFragmentActivity nearby = Robolectric.buildActivity(ENZNearbyFragmentActivity.class, nearbyIntent).setup().visible().get();
        TestApp.waitFor(() -> "Around Harbourside Hotel".equals(String.valueOf(nearby.getTitle())));
        assertEquals("Around Harbourside Hotel", nearby.getTitle().toString());
        shadowOf(nearby).clickMenuItem(R.id.action_toggle_map);
        ShadowLooper.idleMainLooper();
        // The nearby list is built around the listing but leaves the listing itself out: six rows,
        // with the i-SITE nearest.
        List<String> titles = rowTexts(nearby, R.id.title_textview);
        assertEquals("Auckland i-SITE Visitor Centre", titles.get(0));
        assertEquals(6, titles.size());
        assertFalse(titles.contains("Harbourside Hotel"));
    }
}
