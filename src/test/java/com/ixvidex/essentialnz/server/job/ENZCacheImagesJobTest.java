package com.ixvidex.essentialnz.server.job;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvidex.essentialnz.ContentTestSupport;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.utils.ENZQueryUtil;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENZCacheImagesJobTest {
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
        ContentTestSupport.proxyImagesTo(server);
    }

    /** Wi-Fi comes up while images still need caching (the app started on mobile data). */
    private static void joinWifi() throws Exception {
        ContentTestSupport.model().setImagesNeedCaching(true);
        ContentTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ContentTestSupport.idleUntil(() -> !ContentTestSupport.model().isImagesNeedCaching());
    }

    @Test
    public void seedImagesAreFetchedOnceEachOnWifi() throws Exception {
        joinWifi();
        Map<String, Integer> fetched = server.getImageFetchCounts();
        assertEquals(Integer.valueOf(1), fetched.get(new URI(ENZQueryUtil.getArticleImageUrl(300)).getPath()));
        assertEquals(Collections.singleton(1), new HashSet<>(fetched.values()));

        // Cached images are not fetched again.
        joinWifi();
        assertEquals(fetched, server.getImageFetchCounts());
    }
}
