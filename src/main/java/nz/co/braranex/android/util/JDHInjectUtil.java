package nz.co.braranex.android.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dagger.ObjectGraph;

import nz.co.braranex.android.application.JDHDaggerGraphProvider;

/**
 * Helper class to utilise JDH framework injection
 */
public class JDHInjectUtil {


    /**
     * Inject dependencies for the given object
     * @throws NullPointerException if either context or object are null
     * @throws IllegalArgumentException if context or its application context are not a dagger graph provider or the graph provider returned a null object graph
     */
    public static void inject(@NonNull Context context, @NonNull Object object) {
        if (context == null) throw new NullPointerException("context cannot be null");
        if (object == null) throw new NullPointerException("object cannot be null");

        // The wrapper chain is searched before the application, so a providing wrapper or activity
        // overrides the application graph.
        final JDHDaggerGraphProvider provider = findGraphProvider(context);
        if (provider != null) {
            final ObjectGraph graph = provider.getObjectGraph();
            if (graph != null) {
                try {
                    graph.inject(object);
                } catch (IllegalArgumentException e) {
                    // Dagger's message is extended with the provider and the starting context to
                    // show which graph lacked the binding. The original exception is kept as the
                    // cause.
                    throw new IllegalArgumentException(e.getMessage() + " Graph provided by: " + provider + " from original context: " + context, e);
                }
            } else {
                throw new IllegalArgumentException("graph from provider cannot be null: " + provider);
            }
        } else {
            throw new IllegalArgumentException("context or application context must be dagger graph provider: " + context);
        }
    }


    /**
     * Construct a new object with all dependencies injected
     *
     * @throws IllegalArgumentException if context or its application context are not a dagger graph provider or the graph provider returned a null object graph
     */
    @NonNull
    public static <T> T getInstance(@NonNull Context context, @NonNull Class<T> type) {
        // Unlike inject, a null context is rejected only inside findGraphProvider, which still
        // throws NullPointerException.
        final JDHDaggerGraphProvider provider = findGraphProvider(context);
        if (provider != null) {
            final ObjectGraph graph = provider.getObjectGraph();
            if (graph != null) {
                try {
                    return graph.get(type);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e.getMessage() + " Graph provided by: " + provider + " from original context: " + context, e);
                }
            } else {
                throw new IllegalArgumentException("graph from provider cannot be null: " + provider);
            }
        } else {
            throw new IllegalArgumentException("context or application context must be dagger graph provider: " + context);
        }
    }


    /**
     * Return the current object graph
     *
     * @throws NullPointerException if context is null
     * @throws IllegalArgumentException if context or its application context are not a dagger graph provider
     */
    @NonNull
    public static ObjectGraph getGraph(@NonNull Context context) {
        if (context == null) throw new NullPointerException("context cannot be null");

        final JDHDaggerGraphProvider provider = findGraphProvider(context);
        if (provider != null) {
            // Unlike inject and getInstance, a null graph from the provider is passed through
            // rather than rejected.
            return provider.getObjectGraph();

        } else {
            throw new IllegalArgumentException("context or application context must be dagger graph provider: " + context);
        }
    }


    /**
     * Return the first available JDHDaggerGraphProvider instance for the given context.
     * Inspects the given context and then all base contexts until it finds a JDHDaggerGraphProvider,
     * falling back to the application context.
     */
    @Nullable
    private static JDHDaggerGraphProvider findGraphProvider(@NonNull Context context) {
        if (context == null) throw new NullPointerException("context cannot be null");

        final Context applicationContext = context.getApplicationContext();
        // This is resolved up front because the application context is used only when nothing in
        // the wrapper chain is a provider.
        final JDHDaggerGraphProvider fallback = applicationContext instanceof JDHDaggerGraphProvider ? (JDHDaggerGraphProvider) applicationContext : null;

        // Example: starting from a ContextThemeWrapper whose base is a JDHDaggerActivity, the walk
        // stops at the activity. If the chain ends at a non-wrapper context first, the application
        // fallback is returned, which may be null.
        while (!(context instanceof JDHDaggerGraphProvider)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return fallback;
            }
        }

        //definitely not null at this point
        //noinspection ConstantConditions
        return (JDHDaggerGraphProvider) context;
    }


}
