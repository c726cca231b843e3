/*
 * Keeps, for each module type, the class name of the chosen module in SharedPreferences, keyed by
 * the type's class name. getModule maps that stored name back to one of the module instances
 * passed to the constructor. setModule writes or removes the entry and then rebuilds the
 * application's object graph from its modules, so the new choice takes effect.
 */
package nz.co.braranex.android.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dagger.ObjectGraph;

import java.util.Iterator;
import java.util.List;

import nz.co.braranex.android.application.JDHDaggerApplication;

/**
 * Simple JDHDynamicModuleProvider which stores references to the dynamic modules in SharedPreferences.
 */
public class JDHSharedPreferenceDynamicModuleProvider implements JDHDynamicModuleProvider {


    private Context context;
    private SharedPreferences preferences;
    private List<? extends JDHDynamicModule<?>> modules;


    /**
     * @param context context whose application is a JDHDaggerApplication, rebuilt when a module is set
     * @param preferences where the chosen module of each type is kept
     * @param modules every dynamic module that can be chosen
     */
    public JDHSharedPreferenceDynamicModuleProvider(@NonNull Context context, @NonNull SharedPreferences preferences, @NonNull List<? extends JDHDynamicModule<?>> modules) {
        this.context = context;
        this.preferences = preferences;
        this.modules = modules;
    }


    @Override
    @NonNull
    public final List<? extends JDHDynamicModule<?>> getModules() {
        return modules;
    }


    @Override
    @Nullable
    @SuppressWarnings({"unchecked"})
    public final <T> JDHDynamicModule<T> getModule(@NonNull Class<T> type) {
        JDHDynamicModule<T> result = null;

        try {
            // A missing key returns null, and so does a stored name that Class.forName cannot
            // load, because that ClassNotFoundException is swallowed.
            final String rawClassName = preferences.getString(type.getName(), null);
            if (rawClassName != null) {
                final Class<?> impl = Class.forName(rawClassName);

                // The first module in list order that is an instance of the stored class wins, so
                // a subclass instance also matches; with modules [B extends A, A] and "A" stored,
                // B is returned.
                for (JDHDynamicModule<?> module : modules) {
                    if (impl.isInstance(module)) {
                        result = (JDHDynamicModule<T>) module;
                        break;
                    }
                }
            }

        } catch (ClassNotFoundException ignored) {
        }

        return result;
    }


    @Override
    public final <T> void setModule(@NonNull Class<T> type, @Nullable JDHDynamicModule<T> module) {
        final SharedPreferences.Editor editor = preferences.edit();
        if (module != null) {
            editor.putString(type.getName(), module.getClass().getName());
        } else {
            editor.remove(type.getName());
        }
        // apply writes memory at once and disk in the background, and it exists only from
        // GINGERBREAD on; older devices fall back to the blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }

        //refresh object graph
        //noinspection ConstantConditions
        final JDHDaggerApplication contextApplication = (JDHDaggerApplication) context.getApplicationContext();
        contextApplication.setObjectGraph(ObjectGraph.create(contextApplication.getModules()));
    }


}
