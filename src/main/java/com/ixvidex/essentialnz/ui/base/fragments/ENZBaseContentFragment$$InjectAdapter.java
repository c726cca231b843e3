package com.ixvidex.essentialnz.ui.base.fragments;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A Dagger Injection-Adapter for {@link ENZBaseContentFragment}
 *
 * @see javax.inject.Inject
 */
public final class ENZBaseContentFragment$$InjectAdapter extends Binding<ENZBaseContentFragment> implements MembersInjector<ENZBaseContentFragment> {

    // fields
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<ENZBaseMapFragment> baseMapBinding;


    /**
     * Creates a new binding to {@link ENZBaseContentFragment} members injection.
     */
    public ENZBaseContentFragment$$InjectAdapter() {
        // There is no provide key, only a members key, so this binding injects fields of existing
        // instances and is not a singleton.
        super(null, "members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseContentFragment", false, ENZBaseContentFragment.class);
    }

    /**
     * Initialize Binding with Linker.
     *
     * @param linker - The Linker for links required Binding to provide on request for dependency.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void attach(Linker linker) {
        // Looked up by the class name of ENZApplicationModel. ENZBaseContentFragment is named as
        // the requirer.
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZBaseContentFragment.class, getClass().getClassLoader());
        // The superclass members binding is linked as well, so ENZBaseMapFragment and its
        // supertypes get their fields injected too.
        baseMapBinding = (Binding<ENZBaseMapFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseMapFragment", ENZBaseContentFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Injects the dependencies through members map.
     *
     * @param object - An object to be injected.
     */
    @Override
    public final void injectMembers(ENZBaseContentFragment object) {
        // This class's own field is set first, then injection continues up the class chain.
        object.mApplicationModel = applicationModelBinding.get();
        baseMapBinding.injectMembers(object);
    }
}
