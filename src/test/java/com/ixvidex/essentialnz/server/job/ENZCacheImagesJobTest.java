package com.ixvidex.essentialnz.server.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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

    @Test
    public void wifiDropStopsCachingAndWifiResumesIt() throws Exception {
        ContentTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        final Context app = RuntimeEnvironment.getApplication();
        Thread job = new Thread(() -> new ENZCacheImagesJob(app).downloadImages(app));
        job.start();
        // The job listens for connectivity changes from before its first Glide request, which
        // Glide starts on the main thread.
        ContentTestSupport.idleUntil(() -> shadowOf((Application) app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof ENZCacheImagesJob.WifiReceiver), false);
        Map<String, Integer> before = server.getImageFetchCounts();

        ContentTestSupport.setNetwork(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ContentTestSupport.idleUntil(() -> !job.isAlive());
        assertEquals(before, server.getImageFetchCounts());
        assertTrue(ContentTestSupport.model().isImagesNeedCaching());

        joinWifi();
        assertNotEquals(before, server.getImageFetchCounts());
    }
}
