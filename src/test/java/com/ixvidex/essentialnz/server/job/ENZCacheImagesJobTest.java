/*
 * Tests the image-caching job and the asset-URL collection job against the ServerTest server, with
 * image requests routed to it. joinWifi marks images as needing caching, switches the shadowed
 * network to Wi-Fi and sends the connectivity broadcast. It then waits until the flag is cleared,
 * which is taken as caching having finished. The server's per-path fetch counts show which images
 * were downloaded and how often. collectedAfter changes the content database with raw SQL, then
 * runs URL collection on a worker thread and returns its map.
 */
package com.ixvidex.essentialnz.server.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.utils.ENZQueryUtil;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ENZCacheImagesJobTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        TestApp.resetStatics();
        // After the reset, so image requests of this test go to the test server.
        TestApp.proxyImagesTo(server);
    }

    /** Wi-Fi comes up while images still need caching (the app started on mobile data). */
    private static void joinWifi() throws Exception {
        TestApp.model().setImagesNeedCaching(true);
        TestApp.setNetwork(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.waitFor(() -> !TestApp.model().isImagesNeedCaching());
    }

    @Test
    public void seedImagesAreFetchedOnceEachOnWifi() throws Exception {
        joinWifi();
        Map<String, Integer> fetched = server.getImageFetchCounts();
        // Article 300's image is among the seeded images and is fetched exactly once.
        assertEquals(Integer.valueOf(1), fetched.get(new URI(ENZQueryUtil.getArticleImageUrl(300)).getPath()));
        // The set of all counts is just {1}, so no path was fetched twice.
        assertEquals(Collections.singleton(1), new HashSet<>(fetched.values()));

        // Cached images are not fetched again.
        joinWifi();
        // A second join sets the flag again, yet the count map must stay unchanged.
        assertEquals(fetched, server.getImageFetchCounts());
    }

    @Test
    public void wifiDropStopsCachingAndWifiResumesIt() throws Exception {
        TestApp.setNetwork(ConnectivityManager.TYPE_WIFI);
        final Context app = RuntimeEnvironment.getApplication();
        // On its own thread, so the test thread stays free to run main-thread work and send
        // broadcasts while the job runs.
        Thread job = new Thread(() -> new ENZCacheImagesJob(app).downloadImages(app));
        job.start();
        // The job listens for connectivity changes from before its first Glide request, which
        // Glide starts on the main thread.
        TestApp.waitFor(() -> shadowOf((Application) app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof ENZCacheImagesJob.WifiReceiver), false);
        // Taken once the receiver is registered, so only fetches after the drop would change it.
        Map<String, Integer> before = server.getImageFetchCounts();

        // A null network type means no connection; the broadcast lets the receiver see the drop.
        TestApp.setNetwork(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.waitFor(() -> !job.isAlive());
        assertEquals(before, server.getImageFetchCounts());
        // The flag stays set after the drop, so a later Wi-Fi join can resume caching.
        assertTrue(TestApp.model().isImagesNeedCaching());

        joinWifi();
        // After rejoining, more images have been fetched than before the drop.
        assertNotEquals(before, server.getImageFetchCounts());
    }

    /** The image URLs the asset job collects from the content database after the given changes. */
    private static Map<String, ENZGetAssetCacheUrlsJob.AssetType> collectedAfter(String... sql) throws Exception {
        for (String statement : sql) {
            ENZApplication.getDbHelper().getWritableDatabase().execSQL(statement);
        }
        // The AtomicReference carries the map from the worker thread; waitFor on urls::get polls
        // until it is set.
        AtomicReference<Map<String, ENZGetAssetCacheUrlsJob.AssetType>> urls = new AtomicReference<>();
        Thread job = new Thread(() -> {
            try {
                urls.set(new ENZGetAssetCacheUrlsJob().getAssetCacheUrls(() -> false));
            } catch (Exception e) {
                // Wraps the failure as an error, which ends only the worker thread.
                throw new AssertionError(e);
            }
        });
        job.start();
        return TestApp.waitFor(urls::get);
    }

    @Test
    public void aParentRegionWithNoRegionLeavesTheOtherImages() throws Exception {
        // This parent-region row names region 299; collection must still return article 300's
        // image.
        Map<String, ENZGetAssetCacheUrlsJob.AssetType> urls = collectedAfter("INSERT INTO enzparentregion (region,island) VALUES ('299','100')");
        assertTrue(urls.containsKey(ENZQueryUtil.getArticleImageUrl(300)));
    }

    @Test
    public void aRegionSharingAnArticlesIdGetsItsImages() throws Exception {
        // Article 320 is collected first, through Auckland's popular things.
        Map<String, ENZGetAssetCacheUrlsJob.AssetType> urls = collectedAfter(
                "INSERT INTO enzregion (_id,content,label,regionType) VALUES ('320','312','Spa Town','region')",
                "INSERT INTO enzparentregion (region,island) VALUES ('320','100')");
        // Region 320 shares its id with article 320, and both that id's image and the region's
        // content 312 image must be in the map.
        assertTrue(urls.containsKey(ENZQueryUtil.getArticleImageUrl(320)));
        assertTrue(urls.containsKey(ENZQueryUtil.getArticleImageUrl(312)));
    }
}
