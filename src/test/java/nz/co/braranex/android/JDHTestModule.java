package nz.co.braranex.android;

import dagger.Module;

import nz.co.braranex.android.daggerdrawer.app.JDDActivityContainer;
import nz.co.braranex.android.daggerdrawer.app.JDDReleaseActivityContainer;
import nz.co.braranex.android.dynamic.JDHDynamicModule;
import nz.co.meldavia.android.model.JSAModel;

/**
 * The test graph: the application model, a release container for the debug-drawer activities and
 * the name of the chosen CharSequence module ("none" if none is). Bound by its $$ModuleAdapter.
 */
@Module
public class JDHTestModule {
    final JDHTestApplication application;

    JDHTestModule(JDHTestApplication application) {
        this.application = application;
    }

    JSAModel provideApplicationModel() {
        return new JSAModel(application) { };
    }

    JDDActivityContainer provideActivityContainer() {
        return new JDDReleaseActivityContainer();
    }

    CharSequence provideGreeting() {
        JDHDynamicModule<CharSequence> module = application.dynamicModules.getModule(CharSequence.class);
        return module == null ? "none" : module.getName();
    }
}
