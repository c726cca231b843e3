/*
 * Gives each fragment activity its own child graph, derived from the graph of its base context.
 * The activity injects itself and static fields before super.onCreate. As a provider it lets
 * contexts wrapping it resolve here, and getObjectGraph returns null once onDestroy has run.
 */
package nz.co.braranex.android.ui;

import android.os.Bundle;

import dagger.ObjectGraph;

import nz.co.braranex.android.application.JDHDaggerGraphProvider;
import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.app.JSAFragmentActivity;

/**
 * Base JSAFragmentActivity which configures Object Graph.
 */
public abstract class JDHDaggerFragmentActivity extends JSAFragmentActivity implements JDHDaggerGraphProvider {


    private ObjectGraph graph;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getBaseContext is used because this activity is a provider whose graph is still null, so
        // the lookup must start below it.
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
