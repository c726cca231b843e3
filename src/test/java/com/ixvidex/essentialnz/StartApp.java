package com.ixvidex.essentialnz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import java.io.File;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the app as Android does (manifest launcher activity), lets the splash open home. */
public final class StartApp {
    private StartApp() {}

    /** Starts the server stand-in and points the app's endpoint at it; call before the Application starts (@BeforeClass). */
    public static ENZServerStandIn startServer() throws Exception {
        ENZServerStandIn server = new ENZServerStandIn(new File("target/android/assets/essentialnz_static_db.db")).start();
        System.setProperty("enz.endpoint", server.getBaseUrl());
        return server;
    }

    @SuppressWarnings("unchecked")
    public static Activity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
        Activity splash = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(ri.activityInfo.name), launch)
                .setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        return home;
    }
}
