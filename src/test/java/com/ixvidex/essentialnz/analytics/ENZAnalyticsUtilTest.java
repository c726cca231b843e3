/*
 * Tests that analytics calls reach the ADMS measurement recorder in the expected order while the
 * app opens a region, opens a listing and taps its phone button. It also tests that a breadcrumb
 * page stack cleared from memory is read back, and which link-track variables map views send. Each
 * test resets the app's statics first. Each test then records how many calls exist before acting,
 * so only calls made during the test are compared. trackedSince turns each recorded map into one
 * string, so a whole sequence is checked with one assertEquals.
 */
package com.ixvidex.essentialnz.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ENZAnalyticsUtilTest {

    /** The app's static state starts afresh for each test, as in a new process. */
    @Before
    public void freshProcess() {
        TestApp.resetStatics();
    }

    /** The calls tracked since the given count, as "call|app state or activity|channel". */
    private static List<String> trackedSince(int from) {
        // The recorder keeps every call since start-up; subList from the earlier count drops calls
        // made before the test acted.
        List<Map<String, String>> calls = ADMS_Measurement.getTrackedCalls();
        List<String> result = new ArrayList<>();
        for (Map<String, String> call : calls.subList(from, calls.size())) {
            // A call recorded with an activity key is shown by that key and any other call by its
            // appState; a missing channel prints as "null", as in the expected startActivity
            // entries.
            String what = call.containsKey("activity") ? call.get("activity") : call.get("appState");
            result.add(call.get("call") + "|" + what + "|" + call.get("channel"));
        }
        return result;
    }

    @Test
    public void launchPagesAndPhoneTapReachTheMeasurement() {
        // Taken before openRegion, so the app-launch state call is the first one compared.
        int from = ADMS_Measurement.getTrackedCalls().size();
        Activity region = TestApp.openRegion("Auckland");
        TestApp.tapRow(region, "Harbour Sailing Experience");
        Activity listing = TestApp.next(region);
        TestApp.waitFor(() -> listing.findViewById(R.id.phone_button).isShown());
        listing.findViewById(R.id.phone_button).performClick();
        TestApp.settle();

        List<String> tracked = trackedSince(from);
        // Only the prefix of the launch state is fixed; its channel is not checked.
        assertTrue(tracked.get(0).startsWith("trackAppState|Essential NZ:android:2.3.15|"));
        List<String> expected = Arrays.asList(
                "trackAppState|s:destinations:home|destinations",
                "startActivity|" + ENZRegionFragmentActivity.class.getName() + "|null",
                "trackAppState|ss:destinations:auckland:home|destinations",
                "startActivity|" + ENZListingFragmentActivity.class.getName() + "|null",
                "trackAppState|l:destinations:auckland:harbour-sailing-experience|destinations",
                "trackEvents|l:destinations:auckland:harbour-sailing-experience|destinations");
        // Only the tail is compared, so any calls between the launch state and the home page don't
        // affect the test; the phone tap adds a trackEvents on the listing page after its
        // trackAppState.
        assertEquals(expected, tracked.subList(tracked.size() - expected.size(), tracked.size()));
        List<Map<String, String>> calls = ADMS_Measurement.getTrackedCalls();
        // The last recorded call is the phone-tap event, which carries the listing label and the
        // event list.
        Map<String, String> phone = calls.get(calls.size() - 1);
        assertEquals("Harbour Sailing Experience", phone.get("eVar8"));
        assertEquals("App Listing Phone/Fax", phone.get("eVar38"));
        assertEquals("event19,event43,event32", phone.get("events"));
    }

    @Test
    public void breadcrumbStackIsReadBackAfterARestart() {
        Activity region = TestApp.openRegion("Auckland");
        // A new process starts without the stack in memory; the saved file must bring it back.
        new ENZTrackPageViewJob().mApplicationModel.mAnalyticsModel.analyticsPageStack = null;
        int from = ADMS_Measurement.getTrackedCalls().size();
        TestApp.tapRow(region, "Harbour Sailing Experience");
        TestApp.next(region);

        // The expected page name is the same as in the uninterrupted launch test, so this passes
        // only when the cleared stack comes back in the same state.
        assertEquals("trackAppState|l:destinations:auckland:harbour-sailing-experience|destinations",
                trackedSince(from).get(trackedSince(from).size() - 1));
    }

    @Test
    public void mapViewAfterAListingEventSendsOnlyTheCommonLinkTrackVars() {
        // The app's shared tracker, so its calls land in the same recorder the assertions read.
        ENZAnalyticsUtil.AnalyticsTracker tracker = ENZApplication.getAnalyticsTracker();
        ENZListing listing = new ENZListing("500");
        listing.label = "Harbourside Hotel";
        // A listing event comes first, so both following map views must still send only the four
        // common variables and none of the listing's.
        tracker.trackListingPhone(listing);
        tracker.trackMapView();
        tracker.trackMapView();

        List<Map<String, String>> calls = ADMS_Measurement.getTrackedCalls();
        // The last two recorded calls are the two map views.
        assertEquals("eVar64,prop64,eVar14,prop14", calls.get(calls.size() - 2).get("linkTrackVars"));
        assertEquals("eVar64,prop64,eVar14,prop14", calls.get(calls.size() - 1).get("linkTrackVars"));
    }
}
