/*
 * Tests the library's location and form-submission jobs against Robolectric's location shadow and
 * a local HTTP server. The location tests grant fine location first. One seeds a cached fix; the
 * other feeds fixes while a job thread waits, with a HandlerThread giving the job a running looper
 * for its updates. The form test points the job at the local server through a system property and
 * records each request's query and body. Rows may post on up to two threads, so the records are
 * sorted before comparison.
 */
package nz.co.meldavia.android.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nz.co.meldavia.android.background.job.JSAGetUserLocationJob;
import nz.co.meldavia.android.background.job.JSASubmitGoogleFormJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The library's own jobs: the user's location and a Google form submission. */
@RunWith(RobolectricTestRunner.class)
public class JSABackgroundJobsTest {

    /**
     * Marks ACCESS_FINE_LOCATION as both requested and granted in the app's package info, so a
     * permission check on the app sees it as granted. Returns the location manager's shadow so the
     * tests can seed or simulate fixes.
     */
    private static ShadowLocationManager grantFineLocation(Application app) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void getUserLocationJobAnswersAFreshAccurateCachedFix() {
        Application app = RuntimeEnvironment.getApplication();
        Location cached = new Location(LocationManager.GPS_PROVIDER);
        cached.setLatitude(-39.49);
        cached.setAccuracy(200);
        // The fix is three minutes old with 200 m accuracy. The test expects the job to accept it
        // at once, without waiting for an update.
        cached.setTime(System.currentTimeMillis() - 3 * 60 * 1000);
        grantFineLocation(app).setLastKnownLocation(LocationManager.GPS_PROVIDER, cached);

        // Called straight on the test thread with no handler, so the job has to answer from the
        // cached fix.
        Object result = JSABackgroundJob.Helper.runJob(new JSAGetUserLocationJob.SynchronousJob(), app, new Bundle());
        assertEquals(-39.49, ((Location) result).getLatitude(), 0);
    }

    @Test
    public void getUserLocationJobWaitsForAGoodFix() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager shadowLocationManager = grantFineLocation(app);

        // The job blocks its own thread while waiting, so location callbacks need this separate
        // running looper to arrive on.
        HandlerThread looperThread = new HandlerThread("location");
        looperThread.start();
        final Handler handler = new Handler(looperThread.getLooper());
        final Object[] result = new Object[1];
        Thread job = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = JSABackgroundJob.Helper.runJob(new JSAGetUserLocationJob.SynchronousJob(), app, new Bundle(), handler, null);
            }
        });
        job.start();
        // Waits up to 250 × 20 ms for the job to register for GPS updates, then 100 ms more.
        // Without this wait the simulated fixes could be sent before the job is listening.
        for (int i = 0; i < 250 && shadowLocationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) Thread.sleep(20);
        Thread.sleep(100);

        Location poor = new Location(LocationManager.GPS_PROVIDER);
        // The test expects a fix with 600 m accuracy to be passed over. The job keeps waiting
        // until the 10 m fix below arrives, and that fix's latitude becomes the result.
        poor.setAccuracy(600);
        poor.setTime(System.currentTimeMillis());
        shadowLocationManager.simulateLocation(poor);
        Location good = new Location(LocationManager.GPS_PROVIDER);
        good.setLatitude(-41.29);
        good.setAccuracy(10);
        good.setTime(System.currentTimeMillis());
        shadowLocationManager.simulateLocation(good);
        // join gives up after 5 s. If the job is still waiting, result[0] stays null and the
        // assertion fails with NullPointerException.
        job.join(5000);

        assertEquals(-41.29, ((Location) result[0]).getLatitude(), 0);
        looperThread.quit();
    }

    @Test
    public void googleFormJobPostsEachRowToTheForm() throws Exception {
        final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, which is read back below to build the form URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the request body byte by byte until the end of the stream.
                for (int b; (b = in.read()) != -1; ) body.write(b);
                // Each record is the query, a space, then the body, such as "key=k1
                // entry.0.single=d".
                posted.add(exchange.getRequestURI().getQuery() + " " + body.toString("UTF-8"));
                // A length of -1 sends the response with an empty body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        // The %s is filled with the form key, giving the query key=k1.
        System.setProperty("jsa.googleform.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/form?key=%s");
        try {
            Bundle extras = new Bundle();
            extras.putString("form_key", "k1");
            // Two rows. Each cell is posted as entry.<index>.single, form-encoded, so "b c" goes
            // out as b+c.
            extras.putSerializable("rows", (Serializable) Arrays.asList(new String[] {"a", "b c"}, new String[] {"d"}));
            extras.putInt("max_thread_count", 2);
            Object result = JSABackgroundJob.Helper.runJob(new JSASubmitGoogleFormJob(), RuntimeEnvironment.getApplication(), extras);

            // The expected Result is true overall, with a true for each of the two rows.
            assertEquals(new JSASubmitGoogleFormJob.Result(true, new boolean[] {true, true}), result);
            // Rows can arrive in any order, so sorting takes arrival order out of the comparison.
            Collections.sort(posted);
            assertEquals(Arrays.asList("key=k1 entry.0.single=a&entry.1.single=b+c", "key=k1 entry.0.single=d"), posted);
        } finally {
            // Clears the property and stops the server even when an assertion fails, so the
            // override does not carry into later tests.
            System.clearProperty("jsa.googleform.url");
            server.stop(0);
        }
    }
}
