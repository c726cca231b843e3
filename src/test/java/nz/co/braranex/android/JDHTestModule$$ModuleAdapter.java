/*
 * Dagger 1 adapter for JDHTestModule. The constructor states which keys and member injections the
 * module may serve. getBindings registers one ProvidesBinding for each provider method, and each
 * binding calls the module instance it is given. Keys are strings: a qualified key is "@" plus the
 * annotation and "()", then "/" and the type; an unqualified key is the type name alone.
 */
package nz.co.braranex.android;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import nz.co.braranex.android.daggerdrawer.app.JDDActivityContainer;
import nz.co.meldavia.android.model.JSAModel;

/**
 * The adapter Dagger's code generation would write for {@link JDHTestModule}.
 */
public final class JDHTestModule$$ModuleAdapter extends ModuleAdapter<JDHTestModule> {
    private static final String T = "nz.co.braranex.android.";
    /**
     * Each "members/" entry allows the graph to inject fields into that class, named by binary
     * name with "$" for nested classes. The bare "java.lang.CharSequence" entry allows a direct
     * lookup of the greeting.
     */
    private static final String[] INJECTS = {
            "members/" + T + "JDHTestApplication",
            "members/" + T + "JDHDaggerBasesTest$PlainActivity",
            "members/" + T + "JDHDaggerBasesTest$FragmentActivity",
            "members/" + T + "JDHDaggerBasesTest$CompatActivity",
            "members/" + T + "JDHDaggerBasesTest$BackgroundJob",
            "members/" + T + "JDHDaggerBasesTest$AsynchronousJob",
            "members/" + T + "JDHDaggerBasesTest$Job",
            "members/" + T + "JDDDebugDrawerTest$DrawerActivity",
            "java.lang.CharSequence" };

    public JDHTestModule$$ModuleAdapter() {
        // In Dagger 1's constructor order these are: module class, injectable keys, no static
        // injections, no overrides, no includes, not complete, and library true.
        super(JDHTestModule.class, INJECTS, new Class<?>[0], false, new Class<?>[0], false, true);
    }

    @Override
    public void getBindings(BindingsGroup bindings, final JDHTestModule module) {
        // The true after the key marks this binding as a singleton, which is why injections from
        // the same graph share one model.
        bindings.contributeProvidesBinding("@" + T + "qualifiers.InjectApplicationModel()/nz.co.meldavia.android.model.JSAModel",
                new ProvidesBinding<JSAModel>("@" + T + "qualifiers.InjectApplicationModel()/nz.co.meldavia.android.model.JSAModel", true, T + "JDHTestModule", "provideApplicationModel") {
                    @Override
                    public JSAModel get() {
                        return module.provideApplicationModel();
                    }
                });
        // This binding is not a singleton, so each request calls provideActivityContainer again
        // and gets a new container.
        bindings.contributeProvidesBinding("@" + T + "daggerdrawer.qualifiers.InjectActivityContainer()/" + T + "daggerdrawer.app.JDDActivityContainer",
                new ProvidesBinding<JDDActivityContainer>("@" + T + "daggerdrawer.qualifiers.InjectActivityContainer()/" + T + "daggerdrawer.app.JDDActivityContainer", false, T + "JDHTestModule", "provideActivityContainer") {
                    @Override
                    public JDDActivityContainer get() {
                        return module.provideActivityContainer();
                    }
                });
        // This binding is a singleton, so a graph caches the first greeting; only a rebuilt graph
        // sees a newly chosen module.
        bindings.contributeProvidesBinding("java.lang.CharSequence",
                new ProvidesBinding<CharSequence>("java.lang.CharSequence", true, T + "JDHTestModule", "provideGreeting") {
                    @Override
                    public CharSequence get() {
                        return module.provideGreeting();
                    }
                });
    }
}
