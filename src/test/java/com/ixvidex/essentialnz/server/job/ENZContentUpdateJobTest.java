package com.ixvidex.essentialnz.server.job;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.ixvidex.essentialnz.ContentTestSupport;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENZContentUpdateJobTest {
    private static ENZServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ContentTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        ContentTestSupport.resetProcessState();
    }

    @Test
    public void newerContentBuildIsDownloadedOnWifiAndShown() throws Exception {
        server.offerContentBuild(2, "500", "Harbourside Grand Hotel");
        ContentTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        ContentTestSupport.giveFreeSpace();

        ContentTestSupport.startHome();

        assertEquals(2, ContentTestSupport.model().getContentBuildId());
        // Screens read the listing through the data hub (the listing page by id).
        ENZDataHub dataHub = JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZDataHub.class);
        assertEquals("Harbourside Grand Hotel", dataHub.getListing("500").toBlocking().first().getLabel());
    }
}
