/*
 * Captures the target application once instrumentation is injected, then in setUp builds a fresh
 * graph from getModules and injects the test's fields and statics. When the app is a
 * JDHDaggerApplication, that graph is also installed on it. setUp relies on injectInstrumentation
 * having run first to set targetContext.
 */
package nz.co.braranex.android.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.test.ActivityInstrumentationTestCase2;

import dagger.ObjectGraph;

import nz.co.braranex.android.application.JDHDaggerApplication;
import nz.co.meldavia.android.util.JSAUnitTestUtil;

/**
 * Extension of ActivityInstrumentationTestCase2 implementing Object Graph setup for a test case.
 */
@Deprecated
public abstract class JDHDaggerActivityInstrumentationTestCase<T extends Activity> extends ActivityInstrumentationTestCase2<T> {


    private ObjectGraph graph;
    private Context targetContext;
    private JDHDaggerApplication application;


    protected JDHDaggerActivityInstrumentationTestCase(Class<T> activityClass) {
        super(activityClass);
    }


    @Override
    public void injectInstrumentation(Instrumentation instrumentation) {
        super.injectInstrumentation(instrumentation);
        // Uses the application context of the app under test, not the instrumentation's own
        // context.
        targetContext = instrumentation.getTargetContext().getApplicationContext();
        if (targetContext instanceof JDHDaggerApplication) {
            application = (JDHDaggerApplication) targetContext;
        }
    }


    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The test environment is prepared before any graph is built or injected.
        JSAUnitTestUtil.prepareForTest(targetContext);

        //initialise object graphs
        graph = ObjectGraph.create(getModules());
        graph.inject(this);
        graph.injectStatics();
        // application stays null when the app is not a JDHDaggerApplication; the graph then
        // reaches only this test case and static fields.
        if (application != null) {
            application.setObjectGraph(graph);
        }
    }


    /**
     * Returns a list of modules for the test case
     */
    protected abstract Object[] getModules();

    
}
