/*
 * Simulates two installs sharing one account on the test server. The methods run in name order,
 * and since each gets fresh app files, b starts signed out and sees only what a stored on the
 * server. The account is added once for the class. Syncs run in the background, so each step waits
 * on the last sync time and the mSyncing flag before going on.
 */
package com.ixvidex.essentialnz.server.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.core.model.ENZUserModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;

import java.util.Arrays;
import java.util.HashSet;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Two installs of the app (each test gets fresh files) against one server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ENZSyncTripCollectionJobTest extends ServerTest {

    @BeforeClass
    public static void addAccounts() {
        server.addUser("tom@example.com", "pass", "Tom");
    }

    @Test
    public void a_itemsSavedWhileSignedInReachTheServer() throws Exception {
        ENZUserModel user = TestApp.model().mUserModel;
        // signIn gives an activity, and waiting on isFinishing waits until the sign-in screen
        // closes.
        TestApp.waitFor(TestApp.signIn("tom@example.com", "pass")::isFinishing);
        // The first sync after sign-in has ended once a last sync time is set and mSyncing is off.
        TestApp.waitFor(() -> user.getLastSyncTime() != 0L && !user.mSyncing);
        ENZDataHub hub = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZDataHub.class);
        hub.addToTrip(hub.getListing("500").toBlocking().first());
        // Also waiting for mSyncing to clear means the second add starts after the first item's
        // sync has ended.
        TestApp.waitFor(() -> server.getTripIds("tom@example.com").size() == 1 && !user.mSyncing);
        hub.addToTrip(hub.getArticle("320").toBlocking().first());
        TestApp.waitFor(() -> server.getTripIds("tom@example.com").size() == 2);
        // Compared as sets, so the order the server returns ids in doesn't matter.
        assertEquals(new HashSet<>(Arrays.asList("500", "320")), new HashSet<>(server.getTripIds("tom@example.com")));
    }

    @Test
    public void b_secondInstallSigningInReceivesTheTrip() throws Exception {
        ENZApplicationModel model = TestApp.model();
        // The fresh files mean this install is signed out even though test a signed in.
        assertFalse(model.mUserModel.isSignedIn());
        TestApp.waitFor(TestApp.signIn("tom@example.com", "pass")::isFinishing);
        TestApp.waitFor(() -> model.mUserModel.getTripItems().size() == 2 && !model.mUserModel.mSyncing);
        // setup() takes the activity through create, start and resume.
        ENZPhoneHomeFragmentActivity home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class).setup().get();
        home.showYourTrip();
        TestApp.settle();
        StickyListHeadersListView list = home.findViewById(android.R.id.list);
        // Two entries, one for each item saved by the first install.
        assertEquals(2, list.getAdapter().getCount());
        TextView syncButton = home.findViewById(R.id.sync_button);
        assertEquals("Last synced\nnow", syncButton.getText().toString());

        syncButton.performClick();
        // The button is disabled while the manual sync runs and enabled again when it ends.
        assertFalse(syncButton.isEnabled());
        TestApp.waitFor(() -> syncButton.isEnabled() && !model.mUserModel.mSyncing);
        assertEquals("Last synced\nnow", syncButton.getText().toString());
    }

    /** A sync the server refuses (a token it never issued) keeps the last sync time, so the next sync is still a first sync. */
    @Test
    public void c_refusedSyncKeepsTheLastSyncTime() throws Exception {
        ENZUserModel user = TestApp.model().mUserModel;
        user.setAccessToken("not-issued");
        user.setTokenKey("not-issued");
        // performSync returns false on refusal; the time stays 0 because this install's fresh
        // files hold no earlier sync.
        assertFalse(new ENZSyncTripCollectionJob(RuntimeEnvironment.getApplication()).performSync());
        assertEquals(0L, (long) user.getLastSyncTime());
    }
}
