package nz.co.braranex.android.application;

import android.content.Context;
import android.support.annotation.NonNull;

import dagger.ObjectGraph;

import javax.inject.Inject;

import nz.co.braranex.android.qualifiers.InjectApplicationModel;
import nz.co.meldavia.android.app.JSAApplication;
import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.test.VisibleForTesting;

/**
 * Base class for Dagger applications.
 */
public abstract class JDHDaggerApplication extends JSAApplication implements JDHDaggerGraphProvider {

    /**
     * Holds the most recently constructed instance, assigned in the constructor before any graph
     * exists.
     */
    @Deprecated
    private static JDHDaggerApplication instance;

    /**
     * The application-level object graph.
     */
    private ObjectGraph objectGraph;

    /**
     * Injected application model.
     */
    @Inject
    @InjectApplicationModel
    JSAModel mApplicationModel;

    /**
     * Value returned by {@link #shouldLoadModel()}.
     */
    public boolean loggingEnabled = true;

    /**
     * Value returned by {@link #shouldRunStartup()}.
     */
    public boolean analyticsEnabled = true;

    public JDHDaggerApplication() {
        instance = this;
    }

    @Override
    public void onBaseContextAttached(final Context base) {
        super.onBaseContextAttached(base);

        // The graph is built when the base context is attached, ahead of onCreate, so
        // getObjectGraph is non-null from here on; getModules is called once per attach.
        objectGraph = ObjectGraph.create(getModules());
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so mApplicationModel and createModel's result are
        // set before anything in the superclass's onCreate asks for them.
        objectGraph.inject(this);

        objectGraph.injectStatics();

        super.onCreate();
    }

    /**
     * Final, so model loading is switched through the public field; the field must be set before
     * the superclass consults this method.
     */
    @Override
    public final boolean shouldLoadModel() {
        return loggingEnabled;
    }

    @Override
    public final boolean shouldRunStartup() {
        return analyticsEnabled;
    }

    /**
     * Returns null until the graph has injected this instance.
     */
    @Override
    public final JSAModel createModel() {
        return mApplicationModel;
    }

    /**
     * The modules that the application object graph is created from.
     */
    public abstract Object[] getModules();

    /**
     * Returns the {@link ObjectGraph} for this component.
     */
    @Override
    public final ObjectGraph getObjectGraph() {
        return objectGraph;
    }

    /**
     * Set the application-level object graph and inject this application with it.
     *
     * @param objectGraph
     *         Object graph to set.
     */
    @VisibleForTesting
    public final void setObjectGraph(@NonNull final ObjectGraph objectGraph) {
        // Replaces the graph and re-runs injection, so mApplicationModel is reassigned from the
        // new graph.
        this.objectGraph = objectGraph;

        this.objectGraph.inject(this);

        this.objectGraph.injectStatics();
    }
}
