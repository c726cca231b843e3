/*
 * Lets callers ask a component for its Dagger ObjectGraph.
 */
package nz.co.braranex.android.application;

import dagger.ObjectGraph;

public interface JDHDaggerGraphProvider {

    ObjectGraph getObjectGraph();

}
