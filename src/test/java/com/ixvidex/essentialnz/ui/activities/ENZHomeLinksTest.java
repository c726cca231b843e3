/*
 * Launches the home activity with VIEW intents for deep links and with a launcher shortcut. It
 * checks which section home shows and which content activity it then starts with which parcelled
 * item. Each test resets statics first. open wraps a link URI in an ACTION_VIEW intent and
 * launches it through TestApp.launch.
 */
package com.ixvidex.essentialnz.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;
import com.ixvidex.essentialnz.ui.parents.ENZNearMeParentFragment;
import com.ixvidex.essentialnz.ui.parents.ENZSearchParentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ENZHomeLinksTest {

    /** The app's static state starts afresh for each test, as in a new process. */
    @Before
    public void freshProcess() {
        TestApp.resetStatics();
    }

    private static ENZHomeFragmentActivity open(String link) {
        return TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void deepLinksOpenSearchAndTheLinkedItem() {
        ENZHomeFragmentActivity home = open("essentialnz://link/search");
        assertTrue(home.getCurrentParentFragment() instanceof ENZSearchParentFragment);

        // An object-id link shows search and then starts the listing screen for id 500.
        home = open("essentialnz://link/oid/500");
        assertTrue(home.getCurrentParentFragment() instanceof ENZSearchParentFragment);
        final Activity h = home;
        // getNextStartedActivity gives null until a start is recorded, so waitFor polls until the
        // item screen starts.
        Intent item = TestApp.waitFor(() -> Shadows.shadowOf(h).getNextStartedActivity());
        assertEquals(ENZListingFragmentActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("500", ((ENZListing) item.getParcelableExtra("listing")).id);

        // A link naming a destination opens Destinations, which opens that region.
        final Activity d = open("essentialnz://link/ss:destinations:auckland:home");
        Intent region = TestApp.waitFor(() -> Shadows.shadowOf(d).getNextStartedActivity());
        assertEquals(ENZRegionFragmentActivity.class.getName(), region.getComponent().getClassName());
        // The parcelled region has id 200, which is Auckland in the seeded data.
        assertEquals("200", ((ENZRegion) region.getParcelableExtra("extra_region")).id);
    }

    /** A link to the Top 10 section with no item in it opens home on its Top 10 list. */
    @Test
    public void top10LinkWithoutAnItemOpensHome() {
        ENZHomeFragmentActivity home = open("essentialnz://link/top-10");
        // The Top 10 titles arrive later, so this waits until TestApp.texts finds text in the
        // title views.
        TestApp.waitFor(() -> !TestApp.texts(home, R.id.title_textview).isEmpty());
    }

    @Test
    public void nearMeShortcutOpensNearMe() {
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication().getString(R.string.app_shortcut_action_near_me));
        // The action comes from the app's near-me shortcut string and targets the splash screen,
        // yet launch still yields the home activity.
        shortcut.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ENZSplashScreenActivity.class));
        ENZHomeFragmentActivity home = TestApp.launch(shortcut);
        assertTrue(home.getCurrentParentFragment() instanceof ENZNearMeParentFragment);
    }
}
