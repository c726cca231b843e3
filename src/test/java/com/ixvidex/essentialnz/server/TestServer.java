package com.ixvidex.essentialnz.server;

import android.widget.EditText;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.ui.activities.ENZSignInFragmentActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the server stand-in on a free loopback port with the app's endpoint pointed at it
 * (start it before the Application, e.g. in @BeforeClass), and a wait for the app's requests and
 * jobs, which run on their own threads and post back to the main looper.
 */
public final class TestServer {
    private TestServer() {}

    public static ENZServerStandIn start() throws Exception {
        ENZServerStandIn server = new ENZServerStandIn(new File("target/android/assets/essentialnz_static_db.db")).start();
        System.setProperty("enz.endpoint", server.getBaseUrl());
        return server;
    }

    public static void stop(ENZServerStandIn server) {
        server.stop();
        System.clearProperty("enz.endpoint");
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the phone's sign-in screen, types the e-mail and password and taps sign in. */
    public static ENZSignInFragmentActivity signIn(String email, String password) {
        ENZSignInFragmentActivity activity = Robolectric.buildActivity(ENZSignInFragmentActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.password_edittext)).setText(password);
        activity.findViewById(R.id.signin_button).performClick();
        return activity;
    }
}
