package com.ixvidex.essentialnz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test support for the content-update and image-cache jobs: the server stand-in on the seed
 * database, set as the app's endpoint before the app starts (@BeforeClass), the network state, a
 * home start, and waiting for background work.
 */
public final class ContentTestSupport {
    private static final String[] PROPERTIES = {"enz.endpoint", "http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};

    private ContentTestSupport() {
    }

    /** Starts the stand-in on the bundled seed database and points the app's endpoint at it. */
    public static ENZServerStandIn startServer() throws Exception {
        ENZServerStandIn server = new ENZServerStandIn(new File("target/android/assets/essentialnz_static_db.db")).start();
        System.setProperty("enz.endpoint", server.getBaseUrl());
        return server;
    }

    /** Sends http://localhost/... (the seed's image host) to the stand-in. */
    public static void proxyImagesTo(ENZServerStandIn server) {
        String port = server.getBaseUrl().replaceAll("^http://127\\.0\\.0\\.1:(\\d+)/.*$", "$1");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
    }

    public static void stopServer(ENZServerStandIn server) {
        if (server != null) {
            server.stop();
        }
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    /**
     * A new process starts without the static content helper and Glide of an earlier test's
     * application, and with ButterKnife's clicks enabled; Robolectric keeps all three between tests.
     */
    public static void resetProcessState() throws Exception {
        setStatic(ENZApplication.class, "dbHelper", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        Glide.tearDown();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Clicks the view and runs what the click posts (ButterKnife enables clicks again so). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the device's data partition (Robolectric reports none) 100 MB free. */
    public static void giveFreeSpace() {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile(), 25600, 25600, 25600);
    }

    /** Makes the active network Wi-Fi or mobile (a ConnectivityManager.TYPE_*), or none (null). */
    public static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts home (phone) as the splash does and lets its content-update check finish. */
    public static Activity startHome() throws Exception {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Activity home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ENZPhoneHomeFragmentActivity.class)).setup().get();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static ENZApplicationModel model() {
        return JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZApplicationModel.class);
    }

    /** Starts home again a day later: the job asks the server at most once a day. */
    public static Activity startHomeNextDay() throws Exception {
        model().setLastContentUpdateCheckDate(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        return startHome();
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(condition, true);
    }

    /** Waits until the condition holds, running the main looper meanwhile if idle is true. */
    public static void idleUntil(Callable<Boolean> condition, boolean idle) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
    }
}
