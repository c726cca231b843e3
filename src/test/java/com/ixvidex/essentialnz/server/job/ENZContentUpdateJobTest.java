/*
 * Checks that, with Wi-Fi and enough free space, the home screen's start-up tasks take a newer
 * content build offered by the test server. After that, the data hub must serve the listing label
 * from that build.
 */
package com.ixvidex.essentialnz.server.job;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.hub.ENZDataHub;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENZContentUpdateJobTest extends ServerTest {

    @Test
    public void newerContentBuildIsDownloadedOnWifiAndShown() throws Exception {
        // Build 2 changes listing 500's label, so the label check shows which build is being
        // served.
        server.offerContentBuild(2, "500", "Harbourside Grand Hotel");
        TestApp.setNetwork(ConnectivityManager.TYPE_WIFI);
        TestApp.giveFreeSpace();

        TestApp.startHomeRunningTasks();

        // The model's build id moves to the offered build 2.
        assertEquals(2, TestApp.model().getContentBuildId());
        // Screens read the listing through the data hub (the listing page by id).
        ENZDataHub dataHub = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZDataHub.class);
        assertEquals("Harbourside Grand Hotel", dataHub.getListing("500").toBlocking().first().getLabel());
    }
}
