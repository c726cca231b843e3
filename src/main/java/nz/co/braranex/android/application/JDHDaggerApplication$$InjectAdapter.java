/*
 * Dagger members injector for JDHDaggerApplication. Its provide key is null, so it only fills an
 * existing application and never creates one. attach must run first to resolve both bindings.
 * injectMembers then sets the qualified JSAModel field and passes the same instance to the
 * JSAApplication members binding.
 */
package nz.co.braranex.android.application;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import nz.co.meldavia.android.app.JSAApplication;
import nz.co.meldavia.android.model.JSAModel;

/**
 * Members injector binding for {@link JDHDaggerApplication}.
 */
public final class JDHDaggerApplication$$InjectAdapter extends Binding<JDHDaggerApplication> implements MembersInjector<JDHDaggerApplication> {
    private Binding<JSAModel> applicationModelBinding;
    private Binding<JSAApplication> applicationBinding;

    @Override
    public final void injectMembers(final JDHDaggerApplication jDHDaggerApplication) {
        jDHDaggerApplication.mApplicationModel = applicationModelBinding.get();
        // Delegating after setting the subclass field lets the JSAApplication binding fill the
        // inherited injected members as well.
        applicationBinding.injectMembers(jDHDaggerApplication);
    }

    public JDHDaggerApplication$$InjectAdapter() {
        super(null, "members/nz.co.braranex.android.application.JDHDaggerApplication", false, JDHDaggerApplication.class);
    }

    @Override
    public final void attach(final Linker linker) {
        // The key pairs the InjectApplicationModel qualifier with JSAModel, so only a binding with
        // that qualifier satisfies it.
        applicationModelBinding = (Binding<JSAModel>) linker.requestBinding(
                "@nz.co.braranex.android.qualifiers.InjectApplicationModel()/nz.co.meldavia.android.model.JSAModel",
                JDHDaggerApplication.class,
                getClass().getClassLoader());
        applicationBinding = (Binding<JSAApplication>) linker.requestBinding(
                "members/nz.co.meldavia.android.app.JSAApplication",
                JDHDaggerApplication.class,
                getClass().getClassLoader(),
                false, true);
    }

}
