/*
 * Dagger binding that fills the injected fields of ENZUserModel. attach looks up the EventBus
 * binding and the members binding of JSAModelProxy through the linker, and injectMembers then uses
 * both, so attach must run before injectMembers.
 */
package com.ixvidex.essentialnz.core.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import nz.co.meldavia.android.model.JSAModelProxy;

import org.greenrobot.eventbus.EventBus;

/**
 * An implementation of {@link dagger.internal.Binding injection binding}
 * for Dagger to inject the fields of {@link ENZUserModel}.
 */
public final class ENZUserModel$$InjectAdapter extends Binding<ENZUserModel> implements MembersInjector<ENZUserModel> {
    private Binding<EventBus> eventBusBinding;
    private Binding<JSAModelProxy> modelProxyBinding;

    @Override
    public final void injectMembers(ENZUserModel model) {
        // Only mEventBus is declared on ENZUserModel itself; everything else is injected through
        // the parent's members binding below.
        model.mEventBus = eventBusBinding.get();
        // Injects whatever fields JSAModelProxy declares on the same object.
        modelProxyBinding.injectMembers(model);
    }

    public ENZUserModel$$InjectAdapter() {
        // A null provide key with a members key makes this binding inject fields only, and it is
        // not a singleton.
        super(null, "members/com.ixvidex.essentialnz.core.model.ENZUserModel", false, ENZUserModel.class);
    }

    @Override
    public final void attach(Linker linker) {
        eventBusBinding = (Binding<EventBus>)linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZUserModel.class, getClass().getClassLoader());
        modelProxyBinding = (Binding<JSAModelProxy>)linker.requestBinding("members/nz.co.meldavia.android.model.JSAModelProxy", ENZUserModel.class, getClass().getClassLoader(), false, true);
    }
}
