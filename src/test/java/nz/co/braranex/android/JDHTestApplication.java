/*
 * Test application whose graph is one JDHTestModule and which offers two CharSequence dynamic
 * modules, keeping the chosen one in private shared preferences. getModules creates the
 * preference-backed provider before it returns the module, and JDHTestModule reads that provider
 * whenever it supplies the greeting.
 */
package nz.co.braranex.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import nz.co.braranex.android.application.JDHDaggerApplication;
import nz.co.braranex.android.dynamic.JDHDynamicModule;
import nz.co.braranex.android.dynamic.JDHSharedPreferenceDynamicModuleProvider;

/**
 * A Dagger application for the library tests: its graph is {@link JDHTestModule}, which provides
 * the greeting of the dynamic module chosen for CharSequence.
 */
public class JDHTestApplication extends JDHDaggerApplication {

    static final class Loud implements JDHDynamicModule<CharSequence> {
        public Class<CharSequence> getInjectClass() { return CharSequence.class; }
        public String getName() { return "Loud"; }
    }

    static final class Quiet implements JDHDynamicModule<CharSequence> {
        public Class<CharSequence> getInjectClass() { return CharSequence.class; }
        public String getName() { return "Quiet"; }
    }

    /**
     * The tests select modules by position: index 1 is Quiet.
     */
    static final List<JDHDynamicModule<?>> MODULES = Arrays.<JDHDynamicModule<?>>asList(new Loud(), new Quiet());

    JDHSharedPreferenceDynamicModuleProvider dynamicModules;
    /**
     * Set only in onReady, so a test can see that start-up reached that callback.
     */
    boolean ready;

    JDHSharedPreferenceDynamicModuleProvider newDynamicModules() {
        // Each call builds a new provider over the same "dynamic_modules" preferences, so a choice
        // saved through one provider is visible to the next.
        return new JDHSharedPreferenceDynamicModuleProvider(this, getSharedPreferences("dynamic_modules", Context.MODE_PRIVATE), MODULES);
    }

    @Override
    public Object[] getModules() {
        // The provider is created lazily here because provideGreeting dereferences dynamicModules
        // without a null check, so it must exist before the graph supplies any greeting.
        if (dynamicModules == null) dynamicModules = newDynamicModules();
        return new Object[] { new JDHTestModule(this) };
    }

    @Override
    public void onReady() {
        ready = true;
    }
}
