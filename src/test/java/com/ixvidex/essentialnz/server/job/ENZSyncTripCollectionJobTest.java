package com.ixvidex.essentialnz.server.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.core.model.ENZUserModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.server.TestServer;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;

import java.util.Arrays;
import java.util.HashSet;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.junit.AfterClass;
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
public class ENZSyncTripCollectionJobTest {
    private static ENZServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
        server.addUser("tom@example.com", "pass", "Tom");
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop(server);
    }

    @Test
    public void a_itemsSavedWhileSignedInReachTheServer() throws Exception {
        ENZUserModel user = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZApplicationModel.class).mUserModel;
        TestServer.await(TestServer.signIn("tom@example.com", "pass")::isFinishing);
        TestServer.await(() -> user.getLastSyncTime() != 0L && !user.mSyncing);
        ENZDataHub hub = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZDataHub.class);
        hub.addToTrip(hub.getListing("500").toBlocking().first());
        TestServer.await(() -> server.getTripIds("tom@example.com").size() == 1 && !user.mSyncing);
        hub.addToTrip(hub.getArticle("320").toBlocking().first());
        TestServer.await(() -> server.getTripIds("tom@example.com").size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("500", "320")), new HashSet<>(server.getTripIds("tom@example.com")));
    }

    @Test
    public void b_secondInstallSigningInReceivesTheTrip() throws Exception {
        ENZApplicationModel model = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZApplicationModel.class);
        assertFalse(model.mUserModel.isSignedIn());
        TestServer.await(TestServer.signIn("tom@example.com", "pass")::isFinishing);
        TestServer.await(() -> model.mUserModel.getTripItems().size() == 2 && !model.mUserModel.mSyncing);
        ENZPhoneHomeFragmentActivity home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class).setup().get();
        home.showYourTrip();
        TestServer.await(() -> true);
        StickyListHeadersListView list = home.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        TextView syncButton = home.findViewById(R.id.sync_button);
        assertEquals("Last synced\nnow", syncButton.getText().toString());

        syncButton.performClick();
        assertFalse(syncButton.isEnabled());
        TestServer.await(() -> syncButton.isEnabled() && !model.mUserModel.mSyncing);
        assertEquals("Last synced\nnow", syncButton.getText().toString());
    }
}
