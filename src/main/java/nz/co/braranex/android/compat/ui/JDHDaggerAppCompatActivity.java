/*
 * AppCompat activity base that builds its own Dagger graph in onCreate by extending the
 * application-level graph. It injects itself and static members, then exposes the graph until
 * onDestroy clears it.
 */
package nz.co.braranex.android.compat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dagger.ObjectGraph;

import nz.co.braranex.android.application.JDHDaggerGraphProvider;
import nz.co.braranex.android.util.JDHInjectUtil;

public abstract class JDHDaggerAppCompatActivity extends AppCompatActivity implements JDHDaggerGraphProvider {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Object[] modules = new Object[0];
        // Extending with an empty module array gives a child graph with only the parent's
        // bindings. Injection runs before super.onCreate.
        objectGraph = JDHInjectUtil.getGraph(getBaseContext()).plus(modules);
        objectGraph.inject(this);
        objectGraph.injectStatics();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        objectGraph = null;
    }

    /**
     * Returns the {@link ObjectGraph} for this component.
     */
    @Override
    public final ObjectGraph getObjectGraph() {
        return objectGraph;
    }

}
