/*
 * Lets Dagger construct ENZApplication and fill its injected fields. attach must run first: it
 * resolves the bindings for the model, event bus, data hub and location provider, plus the members
 * binding of JDHDaggerApplication. get and injectMembers read those binding fields, which stay
 * null until attach has run. get builds the instance with the no-argument constructor, which also
 * sets the static ENZApplication instance, and then injects it.
 */
package com.ixvidex.essentialnz.core;

import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.location.ENZLocationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import nz.co.braranex.android.application.JDHDaggerApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@code Binding<ENZApplication>} implementation which satisfies Dagger's
 * compile-time dependency.
 */
public final class ENZApplication$$InjectAdapter
        extends Binding<com.ixvidex.essentialnz.core.ENZApplication>
        implements
        MembersInjector<com.ixvidex.essentialnz.core.ENZApplication>,
        Provider<com.ixvidex.essentialnz.core.ENZApplication> {

    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<EventBus> eventBusBinding;
    private Binding<ENZDataHub> dataHubBinding;
    private Binding<ENZLocationProvider> locationProviderBinding;
    private Binding<JDHDaggerApplication> superBinding;

    public ENZApplication$$InjectAdapter() {
        // The first key is the provide key and the second, prefixed with members/, is the
        // members-injection key. false marks the binding as not a singleton, so each get call
        // constructs a new application object.
        super("com.ixvidex.essentialnz.core.ENZApplication", "members/com.ixvidex.essentialnz.core.ENZApplication", false,
                com.ixvidex.essentialnz.core.ENZApplication.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", com.ixvidex.essentialnz.core.ENZApplication.class, getClass().getClassLoader());
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", com.ixvidex.essentialnz.core.ENZApplication.class, getClass().getClassLoader());
        dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", com.ixvidex.essentialnz.core.ENZApplication.class, getClass().getClassLoader());
        locationProviderBinding = (Binding<ENZLocationProvider>) linker.requestBinding("com.ixvidex.essentialnz.location.ENZLocationProvider", com.ixvidex.essentialnz.core.ENZApplication.class, getClass().getClassLoader());
        // This requests the superclass's members binding rather than a provider. false means the
        // superclass need not declare @Inject members, and true marks the request as a library
        // binding that may go unused.
        superBinding = (Binding<JDHDaggerApplication>) linker.requestBinding("members/nz.co.braranex.android.application.JDHDaggerApplication", com.ixvidex.essentialnz.core.ENZApplication.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<ENZApplication>}.
     */
    @Override
    public com.ixvidex.essentialnz.core.ENZApplication get() {
        com.ixvidex.essentialnz.core.ENZApplication result = new ENZApplication();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * satisfying the contract for {@code MembersInjector<ENZApplication>}.
     */
    @Override
    public void injectMembers(com.ixvidex.essentialnz.core.ENZApplication object) {
        object.mApplicationModel = applicationModelBinding.get();
        object.mEventBus = eventBusBinding.get();
        object.mDataHub = dataHubBinding.get();
        object.mLocationProvider = locationProviderBinding.get();
        // The four fields of this class are set first, and only then are the superclass members
        // injected through the JDHDaggerApplication binding. Each field receives whatever its own
        // binding returns from get.
        superBinding.injectMembers(object);
    }

}
