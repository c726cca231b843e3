/*
 * Gives each activity its own child graph, derived from the graph of its base context. The
 * activity injects itself and static fields before super.onCreate runs, and exposes the graph as a
 * provider so contexts wrapping it resolve here; the graph is null after onDestroy.
 */
package nz.co.braranex.android.ui;

import android.os.Bundle;

import dagger.ObjectGraph;

import nz.co.braranex.android.application.JDHDaggerGraphProvider;
import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.app.JSAActivity;

/**
 * Base JSAActivity which configures Object Graph.
 */
public abstract class JDHDaggerActivity extends JSAActivity implements JDHDaggerGraphProvider {


    private ObjectGraph graph;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getBaseContext is used because this activity is itself a provider whose graph is still
        // null. plus with no modules makes a child graph.
        graph = JDHInjectUtil.getGraph(getBaseContext()).plus(new Object[0]);
        graph.inject(this);
        graph.injectStatics();

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        graph = null;
    }


    @Override
    public final ObjectGraph getObjectGraph() {
        return graph;
    }
    

}
