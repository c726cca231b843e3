/*
 * Wraps a context with a replaceable graph. Provider lookup stops at the first provider in a
 * wrapper chain, so this graph shadows the application's graph.
 */
package nz.co.braranex.android.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;

import dagger.ObjectGraph;

import nz.co.braranex.android.application.JDHDaggerGraphProvider;

/**
 * Context which provides access to a specific object graph.
 */
public class JDHDaggerContextWrapper extends ContextWrapper implements JDHDaggerGraphProvider {


    /**
     * Public and mutable, so a graph can be swapped in after construction.
     */
    public ObjectGraph graph;


    public JDHDaggerContextWrapper(@NonNull Context context, @NonNull ObjectGraph graph) {
        super(context);

        this.graph = graph;
    }


    @Override
    public final ObjectGraph getObjectGraph() {
        return graph;
    }

    
}
