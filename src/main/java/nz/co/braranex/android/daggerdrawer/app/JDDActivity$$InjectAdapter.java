/*
 * Dagger binding that can both create a JDDActivity and inject an existing one. attach resolves
 * two bindings: the qualified Provider of JDDActivityContainer and the JDHDaggerActivity members
 * binding. get and injectMembers both go through injectFields, which sets the provider field and
 * then injects the inherited members.
 */
package nz.co.braranex.android.daggerdrawer.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import nz.co.braranex.android.ui.JDHDaggerActivity;

/**
 * Provider and members injector binding for {@link JDDActivity}.
 */
public final class JDDActivity$$InjectAdapter extends Binding<JDDActivity> implements Provider<JDDActivity>, MembersInjector<JDDActivity> {
    private Binding<Provider<JDDActivityContainer>> containerProviderBinding;
    private Binding<JDHDaggerActivity> activityBinding;

    public JDDActivity$$InjectAdapter() {
        // Both a provide key and a members key are given, so the activity can be requested as a
        // value or only have its fields filled; false marks the binding as not a singleton.
        super("nz.co.braranex.android.daggerdrawer.app.JDDActivity", "members/nz.co.braranex.android.daggerdrawer.app.JDDActivity", false, JDDActivity.class);
    }

    @Override
    public final void attach(final Linker linker) {
        containerProviderBinding = (Binding<Provider<JDDActivityContainer>>) linker.requestBinding(
                "@nz.co.braranex.android.daggerdrawer.qualifiers.InjectActivityContainer()/javax.inject.Provider<nz.co.braranex.android.daggerdrawer.app.JDDActivityContainer>",
                JDDActivity.class,
                getClass().getClassLoader());
        activityBinding = (Binding<JDHDaggerActivity>) linker.requestBinding(
                "members/nz.co.braranex.android.ui.JDHDaggerActivity",
                JDDActivity.class,
                getClass().getClassLoader(),
                false, true);
    }

    @Override
    public final JDDActivity get() {
        final JDDActivity result = new JDDActivity();
        injectFields(result);
        return result;
    }

    @Override
    public final void injectMembers(final JDDActivity jDDActivity) {
        injectFields(jDDActivity);
    }

    private void injectFields(final JDDActivity jDDActivity) {
        // The field receives the Provider itself, so the activity decides when to ask for a
        // container.
        jDDActivity.mActivityContainerProvider = containerProviderBinding.get();
        activityBinding.injectMembers(jDDActivity);
    }
}
