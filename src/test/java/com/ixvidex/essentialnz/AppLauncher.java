package com.ixvidex.essentialnz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README). Not matched by Surefire's default includes, so `mvn test` skips it:
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * Launches the manifest's launcher activity, lets the splash open home, prints the view tree and
 * writes target/screenshots/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppLauncher {
    /** The server stand-in, started before the Application so that the app's endpoint and the content's images point at it. */
    @BeforeClass
    public static void startServer() throws Exception {
        ENZServerStandIn server = TestApp.startServer();
        TestApp.proxyImagesTo(server);
        System.out.println("server stand-in: " + server.getBaseUrl());
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo ri = pm.resolveActivity(launch, 0);
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher activity: " + ri.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        // setup() runs create, start and resume; visible() attaches the window so the decor view
        // has something to draw.
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().visible().get();
        System.out.println("screenshot: " + Screenshots.capture(splash, "splash", 480, 800));
        // Advances the paused main looper by two seconds, so work the splash posts with a delay up
        // to that runs; if nothing is started, next is null and the following line throws
        // NullPointerException.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Robolectric records started activities without launching them, so home has to be built
        // by hand from this intent.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started: " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> homeClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(homeClass, next).setup().visible().get();
        // Ten rounds of looper idling with 30 ms sleeps give background loads time to post their
        // results before the dump.
        TestApp.settle();
        dump(home.getWindow().getDecorView(), "");
        File png = Screenshots.capture(home, "home", 480, 800);
        System.out.println("screenshot: " + png.getAbsolutePath());
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        // Runs what opening the drawer posted, so the capture shows it open.
        ShadowLooper.idleMainLooper();
        System.out.println("screenshot: " + Screenshots.capture(home, "home_drawer", 480, 800).getAbsolutePath());
    }

    /**
     * Depth-first, two spaces of indent per level, TextView text in quotes; returning on a hidden
     * view skips its whole subtree.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
