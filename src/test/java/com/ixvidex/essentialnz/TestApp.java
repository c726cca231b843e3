package com.ixvidex.essentialnz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZSignInFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test steps shared by the app's tests: the server stand-in as the app's endpoint, the app started
 * from the manifest's launcher through the splash to home, home's screens driven as a user does,
 * and waits for the app's background work (its threads post back to the main looper).
 */
public final class TestApp {
    private static final String[] PROPERTIES = {"enz.endpoint", "http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};

    private TestApp() {
    }

    /** Starts the stand-in on the bundled seed database and points the app's endpoint at it; call before the Application starts (@BeforeClass). */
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
     * For a class that starts the app more than once: Robolectric keeps static fields from one
     * test's application to the next, a new process starts without them (the content-db helper,
     * the analytics tracker, Glide, the map filter) and with ButterKnife's clicks enabled.
     */
    public static void resetStatics() {
        ReflectionHelpers.setStaticField(ENZApplication.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(ENZApplication.class, "analyticsTracker", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Glide.tearDown();
        ENZMapFragment.activeFilter = null;
    }

    /**
     * Restarts the app as a new process would: a new Application of the manifest's class over the
     * same files, created and started by Android's own calls; activities built later get it.
     */
    public static Application restartApp() {
        Application old = RuntimeEnvironment.getApplication();
        Application fresh = ReflectionHelpers.callConstructor(old.getClass());
        Object loadedApk = ReflectionHelpers.getField(old.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mApplication", fresh);
        RuntimeEnvironment.application = fresh;
        shadowOf(fresh).callAttach(old.getBaseContext());
        fresh.onCreate();
        ShadowLooper.idleMainLooper();
        return fresh;
    }

    /** Opens the manifest's launcher activity (splash) with the intent (null: the launcher's own) and returns the home it opens. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String splashClass = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        try {
            Activity splash = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(splashClass),
                    intent == null ? launcher : intent).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            return next(splash);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app as the launcher does and returns home once its first list (Top 10) has loaded. */
    public static <A extends Activity> A startHome() {
        A home = launch(null);
        waitFor(() -> !texts(home, R.id.title_textview).isEmpty());
        return home;
    }

    /** Builds and shows the activity that the given one started last. */
    public static <A extends Activity> A next(Activity from) {
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started from " + from);
        }
        return start(intent);
    }

    /** Builds, starts and shows the activity the intent names, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A start(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            A activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts phone home as the splash does and runs its AsyncTasks (the content-update check) to the end. */
    public static Activity startHomeRunningTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Activity home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ENZPhoneHomeFragmentActivity.class)).setup().get();
        tasks.runAll();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The same a day later: the content-update check asks the server at most once a day. */
    public static Activity startHomeNextDay() {
        model().setLastContentUpdateCheckDate(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        return startHomeRunningTasks();
    }

    public static ENZApplicationModel model() {
        return JDHInjectUtil.getInstance(RuntimeEnvironment.getApplication(), ENZApplicationModel.class);
    }

    /** Opens the phone's sign-in screen, types the e-mail and password and taps sign in. */
    public static ENZSignInFragmentActivity signIn(String email, String password) {
        ENZSignInFragmentActivity activity = Robolectric.buildActivity(ENZSignInFragmentActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.signin_button).performClick();
        return activity;
    }

    /** Taps a row of home's navigation drawer (0 Top 10, 1 Destinations, 2 Near Me, 3 Your Trip, 4 Search, 5 Settings). */
    public static ListView openDrawerRow(Activity home, int row) {
        ListView drawer = home.findViewById(R.id.left_drawer).findViewById(android.R.id.list);
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        settle();
        return drawer;
    }

    /** Opens Destinations from a fresh start and taps the region; returns the region's page. */
    public static <A extends Activity> A openRegion(String name) {
        Activity home = startHome();
        openDrawerRow(home, 1);
        waitFor(() -> texts(home, R.id.title_textview).contains(name));
        tapRow(home, name);
        return next(home);
    }

    public static void tapRow(Activity activity, String label) {
        tapRow(activity.getWindow().getDecorView(), label);
    }

    /** Scrolls the list under root until a row's title starts with the label, and taps that row. */
    public static void tapRow(View root, String label) {
        RecyclerView list = waitFor(() -> (RecyclerView) root.findViewById(R.id.recycler_view));
        for (int i = 0; findTitle(list, label) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
        }
        View row = findTitle(list, label);
        if (row == null) {
            throw new AssertionError("no row " + label);
        }
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
    }

    private static View findTitle(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.title_textview && ((TextView) view).getText().toString().startsWith(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitle(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view and runs what the click posts (ButterKnife enables clicks again so). */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper and gives background work (database, jobs) time, a few rounds. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition gives a value other than null or false (30 s at most), and returns it. */
    public static <T> T waitFor(Callable<T> condition) {
        return waitFor(condition, true);
    }

    /** Waits for the condition; with runMainLooper false the main looper's work waits too. */
    public static <T> T waitFor(Callable<T> condition, boolean runMainLooper) {
        long end = System.currentTimeMillis() + 30000;
        Exception failure = null;
        while (true) {
            if (runMainLooper) {
                ShadowLooper.idleMainLooper();
            }
            try {
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    if (runMainLooper) {
                        ShadowLooper.idleMainLooper();
                    }
                    return value;
                }
            } catch (Exception e) {
                failure = e; // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting", failure);
            }
            sleep(20);
        }
    }

    /** The first shown view under root whose text contains the given text. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every shown TextView under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, 0, out);
        return out;
    }

    /** The shown texts (first lines) of the activity's views with this id, in layout order. */
    public static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    /** Collects the texts of the views with the id (first lines), or with id 0 of every TextView (whole). */
    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && id == 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && view.getId() == id) {
            out.add(((TextView) view).getText().toString().split("\n")[0]);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The added fragment of the given type in the activity, searching child fragments too. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            T found = findFragment(f, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Fragment> T findFragment(Fragment fragment, Class<T> type) {
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }
        if (type.isInstance(fragment) && !fragment.isDetached()) {
            return type.cast(fragment);
        }
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            T found = findFragment(f, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Makes the active network Wi-Fi or mobile (a ConnectivityManager.TYPE_*), or none (null). */
    public static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Turns GPS on and puts the device at the given place. */
    public static void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(location);
    }

    /** Gives the device's data partition (Robolectric reports none) 100 MB free. */
    public static void giveFreeSpace() {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile(), 25600, 25600, 25600);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
