package nz.co.meldavia.android.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's Application and its databases and model file
@Config(application = android.app.Application.class)
public class JSAModelTest {

    static class NameModel extends JSAModel {
        NameModel(Context context) {
            super(context);
        }

        void setName(String name) {
            putPersistentProperty("name", name);
        }

        Object getName() {
            return getPersistentProperty("name", null);
        }
    }

    static class Listener implements JSAOnEventListener<JSAPropertyChangeEvent> {
        final List<String> all = new ArrayList<>();
        final List<String> named = new ArrayList<>();

        @Override
        public void onEvent2(JSAPropertyChangeEvent event) {
            all.add(event.name);
        }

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
        model.dispatchPropertyChange("other", 1);
        assertEquals(Arrays.asList("name", "other"), listener.all);
        assertEquals(Arrays.asList("name kiwi"), listener.named);

        // the save is debounced by 500 ms on the model's background thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(model.backgroundThread.getLooper()).idle();

        NameModel reloaded = new NameModel(context);
        Listener reloadListener = new Listener();
        reloaded.eventListener.addListener(reloadListener);
        JSAModel.Trojan.loadModelInto(reloaded, null);
        shadowOf(reloaded.backgroundThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("kiwi", reloaded.getName());
        assertEquals(Arrays.asList("name kiwi"), reloadListener.named);
    }
}
