/*
 * Dagger binding for JDDAppCompatActivity. attach asks the Linker for two bindings: the qualified
 * Provider of JDDActivityContainer, and the member injection of the JDHDaggerAppCompatActivity
 * superclass. get and injectMembers both go through injectFields, which dereferences both binding
 * fields, so attach has to run before either call.
 */
package nz.co.braranex.android.daggerdrawer.compat.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import nz.co.braranex.android.compat.ui.JDHDaggerAppCompatActivity;
import nz.co.braranex.android.daggerdrawer.app.JDDActivityContainer;

public final class JDDAppCompatActivity$$InjectAdapter extends Binding<JDDAppCompatActivity>
        implements MembersInjector<JDDAppCompatActivity>, Provider<JDDAppCompatActivity> {
    private Binding<Provider<JDDActivityContainer>> containerProviderBinding;
    private Binding<JDHDaggerAppCompatActivity> supertypeBinding;

    public JDDAppCompatActivity$$InjectAdapter() {
        // The two keys name the provide binding and the members binding; false marks the binding
        // as not a singleton, so each get call creates a new activity.
        super("nz.co.braranex.android.daggerdrawer.compat.app.JDDAppCompatActivity", "members/nz.co.braranex.android.daggerdrawer.compat.app.JDDAppCompatActivity", false, JDDAppCompatActivity.class);
    }

    @Override
    public final void attach(Linker linker) {
        containerProviderBinding = (Binding<Provider<JDDActivityContainer>>) linker.requestBinding("@nz.co.braranex.android.daggerdrawer.qualifiers.InjectActivityContainer()/javax.inject.Provider<nz.co.braranex.android.daggerdrawer.app.JDDActivityContainer>", JDDAppCompatActivity.class, getClass().getClassLoader());
        supertypeBinding = (Binding<JDHDaggerAppCompatActivity>) linker.requestBinding("members/nz.co.braranex.android.compat.ui.JDHDaggerAppCompatActivity", JDDAppCompatActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public final JDDAppCompatActivity get() {
        JDDAppCompatActivity result = new JDDAppCompatActivity();
        injectFields(result);
        return result;
    }

    @Override
    public final void injectMembers(JDDAppCompatActivity object) {
        injectFields(object);
    }

    private void injectFields(JDDAppCompatActivity object) {
        // Stores the Provider itself, not a container, so a container is obtained only when the
        // activity later calls get on it; the superclass members are injected after this field is
        // set.
        object.mActivityContainerProvider = containerProviderBinding.get();
        supertypeBinding.injectMembers(object);
    }
}
