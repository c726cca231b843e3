package nz.co.braranex.android.test;

import android.content.Context;
import android.support.annotation.NonNull;
import android.test.AndroidTestCase;
import android.util.Log;

import dagger.ObjectGraph;

import nz.co.braranex.android.application.JDHDaggerApplication;
import nz.co.braranex.android.util.JDHDaggerContextWrapper;

/**
 * Extension of {@link AndroidTestCase} implementing Object Graph setup for a test case.
 */
@Deprecated
public abstract class JDHDaggerTestCase extends AndroidTestCase {


    @NonNull
    protected abstract Object[] getModules();


    private JDHDaggerContextWrapper contextWrapper;


    @Override
    public void setContext(@NonNull Context context) {
        super.setContext(context);

        try {
            //wrap the context with an empty graph, then replace it with the test case graph
            contextWrapper = new JDHDaggerContextWrapper(context, ObjectGraph.create());

            // getModules() is called here, before setUp(), so it must not depend on state created
            // in setUp().
            ObjectGraph graph = ObjectGraph.create(getModules());
            contextWrapper.graph = graph;

            graph.inject(this);
            graph.injectStatics();

            // The graph is also installed on the application, so lookups through the application
            // context resolve to the test modules.
            if (context.getApplicationContext() instanceof JDHDaggerApplication) {
                ((JDHDaggerApplication) context.getApplicationContext()).setObjectGraph(graph);
            }
        } catch (RuntimeException | Error e) {
            // The failure is logged before rethrowing, so graph setup errors reach logcat with
            // their stack trace.
            Log.e("JDHDaggerTestCase", "error initialising object graph", e);
            throw e;
        }
    }


    /**
     * Overridden to return the JDHDaggerContextWrapper
     */
    @Override
    @NonNull
    public Context getContext() {
        //noinspection ConstantConditions - contextwrapper is non-null once setup
        return contextWrapper;
    }


}
