/*
 * Starts a JSAApplication subclass under Robolectric and checks two things. At start-up it reports
 * a version upgrade, stores the version and loads a model saved before start-up. Its broadcasts
 * reach only the receivers added for their action, and a start-service receiver starts its
 * service. The saved file is written in onBaseContextAttached, so it already exists when the base
 * class loads the model.
 */
package nz.co.meldavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nz.co.meldavia.android.background.JSABackgroundJobTest;
import nz.co.meldavia.android.broadcast.JSABroadcastReceiver;
import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.util.JSAApplicationUtil;
import nz.co.meldavia.android.util.JSASerializationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = JSAApplicationTest.App.class)
public class JSAApplicationTest {

    public static class NameModel extends JSAModel {
        NameModel(Context context, String name) {
            super(context);
            // Stored as a persistent property, so the name travels with the serialized model and
            // is read back through getPersistentProperty.
            mPersistentProperties.put("name", name);
        }

        Object getName() {
            return getPersistentProperty("name", null);
        }
    }

    public static class App extends JSAApplication {
        NameModel model;
        int[] upgrade;

        @Override
        public void onBaseContextAttached(Context base) {
            try {
                // what an earlier run saved
                JSASerializationUtil.serializeToFile(new NameModel(base, "saved"), base, "model.dat", true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public JSAModel createModel() {
            // The name starts as null, so reading "saved" later can only come from the loaded
            // file; the field keeps the instance the test inspects.
            return model = new NameModel(this, null);
        }

        @Override
        public boolean shouldTrackVersion() {
            return true;
        }

        @Override
        public void onVersionUpgrade(int from, int to) {
            // Records the pair so the test can compare both numbers.
            upgrade = new int[] {from, to};
        }
    }

    @Test
    public void startTracksVersionAndLoadsSavedModel() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        int version = JSAApplicationUtil.getVersionCode(app);
        // From is −1 because no version was stored before this first run.
        assertEquals(Arrays.toString(new int[] {-1, version}), Arrays.toString(app.upgrade));

        // the load and the version write run on the model's background thread
        final CountDownLatch done = new CountDownLatch(1);
        JSAModel.Trojan.postRunnable(app.model, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The wait is bounded at 5 seconds and its result is not checked; a timeout shows up as
        // the assertions below failing.
        done.await(5, TimeUnit.SECONDS);
        // Runs whatever was posted to the main looper in the meantime, before the model and the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("saved", app.model.getName());
        assertEquals(version, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt("jsaapplication_current_application_version", -1));
    }

    @Test
    public void broadcastsReachTheReceiversAddedForTheirAction() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        final List<String> got = new ArrayList<>();
        app.addReceiver("test.ROUTE", new JSABroadcastReceiver() {
            @Override
            public void onReceive(String action, Intent intent) {
                got.add(action);
            }
        });
        // The receiver's job on this action is to start GreetService.
        app.addReceiver("test.START", app.new StartServiceBroadcastReceiver(JSABackgroundJobTest.GreetService.class));

        app.sendBroadcast(new Intent("test.ROUTE"));
        // No receiver was added for "test.OTHER", so it must add nothing to got.
        app.sendBroadcast(new Intent("test.OTHER"));
        app.sendBroadcast(new Intent("test.START"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("test.ROUTE"), got);
        Intent started = null;
        // Polls up to 100 × 20 ms for the started service, because the start may not be recorded
        // by the time the looper goes idle.
        for (int i = 0; i < 100 && (started = shadowOf(app).getNextStartedService()) == null; i++) Thread.sleep(20);
        assertEquals(JSABackgroundJobTest.GreetService.class.getName(), started.getComponent().getClassName());
    }
}
