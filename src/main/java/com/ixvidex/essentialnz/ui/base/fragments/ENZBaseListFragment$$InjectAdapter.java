package com.ixvidex.essentialnz.ui.base.fragments;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import nz.co.braranex.android.ui.JDHDaggerListFragment;

/**
 * A Dagger Injection-Adapter for {@link ENZBaseListFragment}
 *
 * @see javax.inject.Inject
 */
public final class ENZBaseListFragment$$InjectAdapter extends Binding<ENZBaseListFragment> implements MembersInjector<ENZBaseListFragment> {

    // fields
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<JDHDaggerListFragment> listFragmentBinding;


    /**
     * Creates a new binding to {@link ENZBaseListFragment} members injection.
     */
    public ENZBaseListFragment$$InjectAdapter() {
        // The members key is for ENZBaseListFragment only. There is no provide key and the binding
        // is not a singleton.
        super(null, "members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseListFragment", false, ENZBaseListFragment.class);
    }

    /**
     * Initialize Binding with Linker.
     *
     * @param linker - The Linker for links required Binding to provide on request for dependency.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void attach(Linker linker) {
        // The ENZApplicationModel binding is keyed by its class name, with ENZBaseListFragment
        // named as the requirer.
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZBaseListFragment.class, getClass().getClassLoader());
        // The JDHDaggerListFragment members binding is linked so the supertype's fields are
        // injected too.
        listFragmentBinding = (Binding<JDHDaggerListFragment>) linker.requestBinding("members/nz.co.braranex.android.ui.JDHDaggerListFragment", ENZBaseListFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Injects the dependencies through members map.
     *
     * @param object - An object to be injected.
     */
    @Override
    public final void injectMembers(ENZBaseListFragment object) {
        // mApplicationModel is set first, then injection continues up the class chain.
        object.mApplicationModel = applicationModelBinding.get();
        listFragmentBinding.injectMembers(object);
    }
}
