/*
 * Covers the model's property events, its saving and reloading, and the logged model's periodic
 * report. Writing a persistent property dispatches a change event to each listener's onEvent and
 * to the methods annotated for that property name. The save follows later, on the model's
 * background thread. Reloading into a fresh model fires the event again for the loaded value. The
 * logged model is given counts directly, and the test moves the clock to see them logged at the
 * five-second mark and then cleared.
 */
package nz.co.meldavia.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSASerializationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's Application and its databases and model file
@Config(application = android.app.Application.class)
public class JSAModelTest {

    static class NameModel extends JSAModel {
        NameModel(Context context) {
            super(context);
        }

        /**
         * Writing a persistent property both fires a "name" change event and schedules a save.
         */
        void setName(String name) {
            putPersistentProperty("name", name);
        }

        Object getName() {
            // null is the default returned when the property is absent.
            return getPersistentProperty("name", null);
        }
    }

    static class Listener implements JSAOnEventListener<JSAPropertyChangeEvent> {
        final List<String> all = new ArrayList<>();
        final List<String> named = new ArrayList<>();

        @Override
        public void onEvent(JSAPropertyChangeEvent event) {
            all.add(event.name);
        }

        /**
         * Called only for events whose name is listed here, so "name" reaches it and "other" does
         * not.
         */
        @JSAModel.EventMethod(names = "name")
        void onEventName(JSAPropertyChangeEvent event) {
            named.add(event.toString());
        }
    }

    @Test
    public void propertyChangeReachesEventMethodsAndSavedModelReloads() {
        Context context = RuntimeEnvironment.getApplication();
        NameModel model = new NameModel(context);
        Listener listener = new Listener();
        model.eventListener.addListener(listener);

        model.setName("kiwi");
        // Fires an event without storing anything; it reaches onEvent but not the name-filtered
        // method.
        model.dispatchPropertyChange("other", 1);
        assertEquals(Arrays.asList("name", "other"), listener.all);
        assertEquals(Arrays.asList("name kiwi"), listener.named);

        // the save is debounced by 500 ms on the model's background thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Runs the save that the delayed main-looper step handed to the background looper.
        shadowOf(model.backgroundThread.getLooper()).idle();

        NameModel reloaded = new NameModel(context);
        Listener reloadListener = new Listener();
        reloaded.eventListener.addListener(reloadListener);
        // Fills the new instance from the saved data. Idling the background looper and then the
        // main looper runs the load and delivers its events.
        JSAModel.Trojan.loadModelInto(reloaded, null);
        shadowOf(reloaded.backgroundThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("kiwi", reloaded.getName());
        // Loading fires the change event again for the saved value, so a listener added before
        // loading sees it.
        assertEquals(Arrays.asList("name kiwi"), reloadListener.named);
    }

    static class LoggedModel extends JSALoggedModel {
        LoggedModel(Context context) {
            super(context);
            // Turns logging on, which the periodic report needs.
            mLogging = true;
        }
    }

    @Test
    public void loggedModelReportsItsCountsEveryFiveSecondsAndStillSaves() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoggedModel model = new LoggedModel(context);
        // Counts are set by hand, so the report has known content without any events being
        // dispatched.
        model.mListenerEventCountMap.put(new Listener(), 2);
        model.mPropertyEventCountMap.put("name", 2);
        model.mDispatchDuration = 7;
        // Drops earlier log lines, so only this test's output is counted.
        ShadowLog.clear();

        // At 4.9 s there is no report yet; another 0.2 s passes the 5 s mark and one report
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, ShadowLog.getLogsForTag("JSALoggedModel").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSALoggedModel")) lines.add(item.msg);
        // The listener line uses the simple class name, Listener. The two counts of 2 and the 7 ms
        // total come from the values set above.
        assertEquals(Arrays.asList("In 5s, onEvent called 2 times with total handling duration of 7ms",
                "Listener : 2", "name : 2"), lines);
        // Reporting clears the listener counts for the next interval.
        assertTrue(model.mListenerEventCountMap.isEmpty());

        // model.dat is read right after this call, so the test expects saveModel to have written
        // the file before it returns.
        model.saveModel(null);
        assertTrue(JSASerializationUtil.deserializeFromFile(context, "model.dat") instanceof LoggedModel);
    }
}
