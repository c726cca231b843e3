package com.ixvidex.essentialnz.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ixvidex.essentialnz.AppRun;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ENZAnalyticsUtilTest {

    private static void tapRow(final Activity activity, String text) {
        RecyclerView list = AppRun.waitFor(() -> (RecyclerView) activity.findViewById(R.id.recycler_view));
        for (int i = 0; AppRun.findText(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRun.settle();
        }
        View row = AppRun.findText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppRun.settle();
    }

    /** Opens Destinations and Auckland from a fresh start; returns the region screen. */
    private static Activity openAuckland() {
        Activity home = AppRun.start(null);
        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        AppRun.settle();
        tapRow(home, "Auckland");
        return AppRun.next(home);
    }

    /** The calls tracked since the given count, as "call|app state or activity|channel". */
    private static List<String> trackedSince(int from) {
        List<Map<String, String>> calls = ADMS_Measurement.getTrackedCalls();
        List<String> result = new ArrayList<>();
        for (Map<String, String> call : calls.subList(from, calls.size())) {
            String what = call.containsKey("activity") ? call.get("activity") : call.get("appState");
            result.add(call.get("call") + "|" + what + "|" + call.get("channel"));
        }
        return result;
    }

    @Test
    public void launchPagesAndPhoneTapReachTheMeasurement() {
        int from = ADMS_Measurement.getTrackedCalls().size();
        Activity region = openAuckland();
        tapRow(region, "Harbour Sailing Experience");
        Activity listing = AppRun.next(region);
        AppRun.waitFor(() -> listing.findViewById(R.id.phone_button).isShown());
        listing.findViewById(R.id.phone_button).performClick();
        AppRun.settle();

        List<String> tracked = trackedSince(from);
        assertTrue(tracked.get(0).startsWith("trackAppState|Essential NZ:android:2.3.15|"));
        List<String> expected = Arrays.asList(
                "trackAppState|s:destinations:home|destinations",
                "startActivity|" + ENZRegionFragmentActivity.class.getName() + "|null",
                "trackAppState|ss:destinations:auckland:home|destinations",
                "startActivity|" + ENZListingFragmentActivity.class.getName() + "|null",
                "trackAppState|l:destinations:auckland:harbour-sailing-experience|destinations",
                "trackEvents|l:destinations:auckland:harbour-sailing-experience|destinations");
        assertEquals(expected, tracked.subList(tracked.size() - expected.size(), tracked.size()));
        List<Map<String, String>> calls = ADMS_Measurement.getTrackedCalls();
        Map<String, String> phone = calls.get(calls.size() - 1);
        assertEquals("Harbour Sailing Experience", phone.get("eVar8"));
        assertEquals("App Listing Phone/Fax", phone.get("eVar38"));
        assertEquals("event19,event43,event32", phone.get("events"));
    }

    @Test
    public void breadcrumbStackIsReadBackAfterARestart() {
        Activity region = openAuckland();
        // A new process starts without the stack in memory; the saved file must bring it back.
        new ENZTrackPageViewJob().mApplicationModel.mAnalyticsModel.analyticsPageStack = null;
        int from = ADMS_Measurement.getTrackedCalls().size();
        tapRow(region, "Harbour Sailing Experience");
        AppRun.next(region);

        assertEquals("trackAppState|l:destinations:auckland:harbour-sailing-experience|destinations",
                trackedSince(from).get(trackedSince(from).size() - 1));
    }
}
