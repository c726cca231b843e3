/*
 * Runs the library's Dagger base classes under Robolectric with JDHTestApplication as the
 * application. It checks that activities, jobs and the application itself get their fields from a
 * graph built from JDHTestModule. The activity test drives each activity through setup and destroy
 * and reads the injected greeting by reflection. The job test compares which model instance each
 * job receives, depending on the Context it is built with. The last test changes the CharSequence
 * module kept in the application's shared preferences and checks that a reread provider and a new
 * injection both see the change.
 */
package nz.co.braranex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import dagger.ObjectGraph;

import java.util.Collections;

import javax.inject.Inject;

import nz.co.braranex.android.application.JDHDaggerGraphProvider;
import nz.co.braranex.android.daggerdrawer.app.JDDActivity;
import nz.co.braranex.android.daggerdrawer.compat.app.JDDAppCompatActivity;
import nz.co.braranex.android.dynamic.JDHSharedPreferenceDynamicModuleProvider;
import nz.co.braranex.android.job.JDHDaggerAsynchronousBackgroundJob;
import nz.co.braranex.android.job.JDHDaggerBackgroundJob;
import nz.co.braranex.android.job.JDHDaggerJob;
import nz.co.braranex.android.qualifiers.InjectApplicationModel;
import nz.co.braranex.android.ui.JDHDaggerFragmentActivity;
import nz.co.braranex.android.util.JDHDaggerContextWrapper;
import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.braranex.android.util.JDHPrioritisedObject;
import nz.co.meldavia.android.model.JSAModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = JDHTestApplication.class)
public class JDHDaggerBasesTest {

    /**
     * One subclass for each activity base, each with a single injected CharSequence. The module
     * adapter names each class by its binary name, so renaming or moving one of them takes it out
     * of the graph's injectable list.
     */
    public static class PlainActivity extends JDDActivity {
        @Inject CharSequence greeting;
    }

    public static class FragmentActivity extends JDHDaggerFragmentActivity {
        @Inject CharSequence greeting;
    }

    public static class CompatActivity extends JDDAppCompatActivity {
        @Inject CharSequence greeting;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // AppCompat needs an AppCompat theme to be set before its onCreate runs, so setTheme
            // has to come before the super call.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * The tests read model right after construction, so the base constructor must already have
     * injected it from the graph the Context leads to.
     */
    public static class BackgroundJob extends JDHDaggerBackgroundJob<String> {
        @Inject @InjectApplicationModel JSAModel model;
        BackgroundJob(Context context) { super(context); }
    }

    public static class AsynchronousJob extends JDHDaggerAsynchronousBackgroundJob<String> {
        @Inject @InjectApplicationModel JSAModel model;
        AsynchronousJob(Context context) { super(context); }
    }

    public static class Job extends JDHDaggerJob<Void, String> {
        @Inject @InjectApplicationModel JSAModel model;
        Job(Context context) { super(context); }
        /**
         * Only injection is tested here; compute is required by the base class but the tests never
         * run it.
         */
        @Override public String compute() { return null; }
    }

    private static JDHTestApplication application() {
        // The cast holds because @Config makes JDHTestApplication the runtime application.
        return (JDHTestApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationTakesItsModelFromTheGraphAndStartsUp() {
        JDHTestApplication application = application();

        assertNotNull(application.createModel());
        assertNotNull(application.getObjectGraph());
        // ready is set only by the onReady override, so this shows the base class reached that
        // step during start-up.
        assertTrue(application.ready);
    }

    @Test
    public void activityBasesAreInjectedFromTheApplicationGraphWhileAlive() throws Exception {
        for (Class<? extends Activity> type : activities(PlainActivity.class, FragmentActivity.class, CompatActivity.class)) {
            // setup() takes the activity through create, start and resume, so injection has
            // happened before the field is read.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            // "none" is what provideGreeting returns while no CharSequence module has been chosen.
            assertEquals("none", type.getDeclaredField("greeting").get(activity));
            assertNotNull(((JDHDaggerGraphProvider) activity).getObjectGraph());

            controller.destroy();
            // Destroy has to drop the activity's graph; a non-null graph here would mean it
            // outlives the activity.
            assertNull(((JDHDaggerGraphProvider) activity).getObjectGraph());
        }
    }

    @SafeVarargs
    private static Class<? extends Activity>[] activities(Class<? extends Activity>... types) {
        return types;
    }

    @Test
    public void jobsAreInjectedFromTheNearestGraphProvider() {
        JDHTestApplication application = application();
        // The wrapper gets its own graph from a second JDHTestModule, so its singleton model is a
        // different instance from the application's.
        JDHDaggerContextWrapper wrapper = new JDHDaggerContextWrapper(application, ObjectGraph.create(new JDHTestModule(application)));

        JSAModel fromApplication = new BackgroundJob(application).model;
        // The extra ContextThemeWrapper makes the job look through base contexts until it finds
        // the graph provider; it does not stop at the first Context.
        JSAModel fromWrapper = new Job(new ContextThemeWrapper(wrapper, 0)).model;

        // The model binding is a singleton, so the application's createModel and the job receive
        // the same instance.
        assertSame(application.createModel(), fromApplication);
        assertNotNull(fromWrapper);
        assertNotSame(fromApplication, fromWrapper);
        // A second job under the same wrapper gets the same model, because the singleton is cached
        // once per graph.
        assertSame(fromWrapper, new AsynchronousJob(wrapper).model);
    }

    @Test
    public void prioritisedObjectsGiveTheValueOfTheHighest() {
        assertEquals("only", JDHPrioritisedObject.getHighestPriority(Collections.singleton(new JDHPrioritisedObject<>("only"))));
        // The empty collection gives null rather than throwing.
        assertNull(JDHPrioritisedObject.getHighestPriority(Collections.<JDHPrioritisedObject<String>>emptySet()));
    }

    @Test
    public void chosenDynamicModuleIsKeptAndRebuildsTheGraph() {
        JDHTestApplication application = application();
        assertEquals("none", JDHInjectUtil.getInstance(application, CharSequence.class));

        // Index 1 of MODULES is Quiet.
        application.dynamicModules.setModule(CharSequence.class, (JDHTestApplication.Quiet) JDHTestApplication.MODULES.get(1));
        // A new provider reads the same preferences, so the choice must have been stored and not
        // just held in memory.
        JDHSharedPreferenceDynamicModuleProvider reread = application.newDynamicModules();

        assertSame(JDHTestApplication.MODULES.get(1), reread.getModule(CharSequence.class));
        // The greeting binding is a singleton and earlier gave "none", so getting "Quiet" here
        // shows a new graph was built after the choice.
        assertEquals("Quiet", JDHInjectUtil.getInstance(application, CharSequence.class));
    }
}
