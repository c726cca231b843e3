/*
 * Tests the search screen opened from drawer row 4 of home: typing fills the results, a tap opens
 * the matching page, Enter hides the keyboard and records an analytics call, and the clear icon
 * empties the field. With location granted and set in Auckland, rows show a distance and a compass
 * arrow that turns with orientation readings, and the fragment's sensor listener follows the
 * activity's pause and resume. A deep link carrying an oid opens its item directly. openSearch
 * sets home, field and list, so it must run before type or the arrow and sensor helpers are used.
 */
package com.ixvidex.essentialnz.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.test.platform.app.InstrumentationRegistry;
import com.adobe.adms.measurement.ADMS_Measurement;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import nz.co.braranex.android.util.JDHInjectUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ENZSearchFragmentTest {

    private FragmentActivity home;
    private EditText field;
    private RecyclerView list;

    /**
     * Each call starts a new home and reassigns all three fields to it.
     */
    private void openSearch() {
        home = TestApp.startHome();
        TestApp.openDrawerRow(home, 4);
        field = home.findViewById(R.id.search_textview);
        list = home.findViewById(R.id.suggestions_list);
    }

    private ENZSearchFragment searchFragment() {
        return TestApp.findFragment(home, ENZSearchFragment.class);
    }

    /** Types the text and waits for its results: rows that all hold the text. */
    private void type(final String text) throws Exception {
        field.setText(text);
        // Waits until every result label holds the text and the list shows exactly as many
        // children as there are results; this rules out results left from an earlier query, such
        // as "Harb" rows after typing "Auckland", and an empty result set, which passes the label
        // loop but fails the child count.
        TestApp.waitFor(() -> {
            for (ENZSearchFragment.SearchResult r : searchFragment().results) if (!r.label.contains(text)) return false;
            return list.getChildCount() > 0 && list.getChildCount() == searchFragment().results.size();
        });
    }

    @Test
    public void typingSearchesTheContentAndATapOpensTheResultsPage() throws Exception {
        openSearch();
        type("Harb");
        assertTrue(TestApp.texts(list).contains("Harbourside Hotel - Auckland"));

        // A word the seed shares between a region, an intersection, a listing and an itinerary.
        type("Auckland");
        // At least two distinct result types show that one word finds more than one kind of
        // content.
        Set<Integer> types = new HashSet<>();
        for (ENZSearchFragment.SearchResult r : searchFragment().results) types.add(r.type);
        assertTrue(types.toString(), types.size() >= 2);

        // A one-letter query leaves the adapter with no items once the looper has idled.
        field.setText("H");
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());

        type("Harbourside");
        // Tapping the first row records an intent; TestApp.start builds that page, and the wait
        // checks its title.
        list.getChildAt(0).performClick();
        FragmentActivity page = TestApp.start(Shadows.shadowOf(home).getNextStartedActivity());
        TestApp.waitFor(() -> "Harbourside Hotel".equals(String.valueOf(page.getTitle())));
    }

    @Test
    public void clearIconEmptiesTheFieldAndEnterHidesTheKeyboardAndRecordsTheSearch() throws Exception {
        openSearch();
        type("Sky");
        InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that hiding it on Enter can be observed.
        imm.showSoftInput(field, 0);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(Shadows.shadowOf(imm).isSoftInputVisible());
        boolean recorded = false;
        // Scans every tracked analytics call for one carrying the query in eVar6 together with
        // event1; a single match is enough.
        for (Map<String, String> call : ADMS_Measurement.getTrackedCalls()) {
            recorded |= "Sky".equals(call.get("eVar6")) && "event1".equals(call.get("events"));
        }
        assertTrue(recorded);

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels inside the field's right edge, at half its height, is the
        // clear-icon tap; it must empty both the text and the adapter.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 2, field.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("", field.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Opens search with the device in Auckland, so rows show distance and compass. */
    private void openSearchInNewZealand() {
        // Grants both permissions, enables location, sets the device fix and has the location
        // provider request its last location before search opens, so the first results already
        // carry distances.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(true);
        TestApp.setDeviceLocation(-36.85, 174.76);
        JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZLocationProvider.class).requestLastLocation();
        openSearch();
    }

    @Test
    public void inNewZealandResultsShowTheirDistanceAndCompass() throws Exception {
        openSearchInNewZealand();
        type("Cable Car");
        View compass = list.getChildAt(0).findViewById(R.id.compass_layout);
        assertEquals(View.VISIBLE, compass.getVisibility());
        // The first text in the compass block is the distance, in kilometres.
        assertTrue(TestApp.texts(compass).toString(), TestApp.texts(compass).get(0).endsWith("kms"));
    }

    @Test
    public void aCompassReadingTurnsTheShownArrows() throws Exception {
        openSearchInNewZealand();
        type("Cable Car");
        // The arrow's direction is read before and after an orientation event whose first value is
        // 90; the arrow must turn by exactly 90 degrees.
        float before = firstArrowDirection();
        Shadows.shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[] {90, 0, 0}).build());
        TestApp.settle();
        assertEquals(before + 90, firstArrowDirection(), 0.01);
    }

    private float firstArrowDirection() {
        // Reads the compass view's field named direction by reflection.
        return ReflectionHelpers.getField(list.getChildAt(0).findViewById(R.id.compass_imageview), "direction");
    }

    @Test
    public void aSearchEndingWhilePausedLeavesTheCompassOffUntilResume() throws Exception {
        openSearch();
        // The search result arrives through the main looper, so pausing right after typing makes
        // the result land while the activity is paused.
        field.setText("Harb"); // the result waits for the main looper
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        TestApp.waitFor(() -> !searchFragment().results.isEmpty());
        // A search finishing while paused must not register the fragment for sensor updates;
        // resuming and idling must register it.
        assertFalse(Shadows.shadowOf(sensors()).hasListener(searchFragment()));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(sensors()).hasListener(searchFragment()));
    }

    private SensorManager sensors() {
        return (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void aDeepLinkWithAnOidOpensTheMatchingItem() throws Exception {
        // Home is launched with a VIEW intent for oid 501, and the page it starts must show
        // Viaduct Seafood Kitchen as its title.
        home = TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("essentialnz://link/oid/501")));
        TestApp.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        FragmentActivity page = TestApp.start(Shadows.shadowOf(home).getNextStartedActivity());
        TestApp.waitFor(() -> "Viaduct Seafood Kitchen".equals(String.valueOf(page.getTitle())));
    }
}
