package com.ixvidex.essentialnz.ui.base.fragments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import nz.co.braranex.android.ui.JDHDaggerSupportFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * A Dagger Injection-Adapter for {@link ENZBaseFragment}
 *
 * @see javax.inject.Inject
 */
public final class ENZBaseFragment$$InjectAdapter extends Binding<ENZBaseFragment> implements MembersInjector<ENZBaseFragment> {

    // fields
    private Binding<EventBus> eventBusBinding;
    /**
     * Chains injection to the JDHDaggerSupportFragment members binding.
     */
    private Binding<JDHDaggerSupportFragment> baseFragmentBinding;


    /**
     * Creates a new binding to {@link ENZBaseFragment} members injection.
     */
    public ENZBaseFragment$$InjectAdapter() {
        // The members key is for ENZBaseFragment only. There is no provide key and the binding is
        // not a singleton.
        super(null, "members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment", false, ENZBaseFragment.class);
    }

    /**
     * Initialize Binding with Linker.
     *
     * @param linker - The Linker for links required Binding to provide on request for dependency.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void attach(Linker linker) {
        // The EventBus binding is keyed by its class name, with ENZBaseFragment named as the
        // requirer.
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZBaseFragment.class, getClass().getClassLoader());
        baseFragmentBinding = (Binding<JDHDaggerSupportFragment>) linker.requestBinding("members/nz.co.braranex.android.ui.JDHDaggerSupportFragment", ENZBaseFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Injects the dependencies through members map.
     *
     * @param object - An object to be injected.
     */
    @Override
    public final void injectMembers(ENZBaseFragment object) {
        // mEventBus is set first, then the supertype's members are injected.
        object.mEventBus = eventBusBinding.get();
        baseFragmentBinding.injectMembers(object);
    }
}
