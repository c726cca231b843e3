package com.ixvidex.essentialnz.ui.yourtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.core.model.ENZUserModel;
import com.ixvidex.essentialnz.server.TestServer;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENZYourTripFragmentTest {
    private static ENZServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
        server.addUser("ann@example.com", "pw", "Ann");
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop(server);
    }

    @Test
    public void signOutEmptiesTheAccount() throws Exception {
        ENZUserModel user = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZApplicationModel.class).mUserModel;
        TestServer.await(TestServer.signIn("ann@example.com", "pw")::isFinishing);
        TestServer.await(() -> user.getLastSyncTime() != 0L && !user.mSyncing);
        ENZPhoneHomeFragmentActivity home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class).setup().get();
        home.showYourTrip();
        TestServer.await(() -> true);
        TextView signOut = home.findViewById(R.id.sign_out_textview);
        assertEquals("Ann Sign out", signOut.getText().toString());

        signOut.performClick();
        TestServer.await(() -> true);
        assertFalse(user.isSignedIn());
        assertNull(user.getUserName());
        assertNull(user.getUserEmail());
        assertEquals(0L, (long) user.getLastSyncTime());
        assertEquals(View.GONE, home.findViewById(R.id.sign_out_layout).getVisibility());
    }
}
