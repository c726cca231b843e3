/*
 * Dagger 1 members-injection binding for ENZNetworkHub: attach looks up the RestAdapter.Builder
 * binding through the linker, and injectMembers then copies that binding's instance into the hub's
 * public builder field.
 */
package com.ixvidex.essentialnz.hub;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import retrofit.RestAdapter;

public final class ENZNetworkHub$$InjectAdapter extends Binding<ENZNetworkHub> implements MembersInjector<ENZNetworkHub> {
    private Binding<RestAdapter.Builder> restAdapterBuilderBinding;

    public ENZNetworkHub$$InjectAdapter() {
        super(null, "members/com.ixvidex.essentialnz.hub.ENZNetworkHub", false, ENZNetworkHub.class);
    }

    @Override
    public final void attach(Linker linker) {
        this.restAdapterBuilderBinding = (Binding<RestAdapter.Builder>) linker.requestBinding("retrofit.RestAdapter$Builder", ENZNetworkHub.class, getClass().getClassLoader());
    }

    @Override
    public final void injectMembers(ENZNetworkHub object) {
        // attach must have run first, otherwise the binding field is still null here.
        object.mRestAdapterBuilder = this.restAdapterBuilderBinding.get();
    }
}
