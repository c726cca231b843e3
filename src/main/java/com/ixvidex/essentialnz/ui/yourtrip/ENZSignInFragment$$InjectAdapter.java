/*
 * Dagger 1 binding that creates ENZSignInFragment instances and fills their injected fields.
 * attach asks the Linker for bindings of ENZApplicationModel, ENZDataHub and the members of
 * ENZBaseFragment. get and injectMembers both go through injectFields, which sets this class's two
 * fields and then lets the base-fragment binding inject the inherited members.
 */
package com.ixvidex.essentialnz.ui.yourtrip;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * Dagger injection adapter for {@link ENZSignInFragment}.
 */
public final class ENZSignInFragment$$InjectAdapter extends Binding<ENZSignInFragment>
        implements MembersInjector<ENZSignInFragment>, Provider<ENZSignInFragment> {
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<ENZDataHub> dataHubBinding;
    private Binding<ENZBaseFragment> baseFragmentBinding;

    /**
     * Builds the fragment with its no-argument constructor and then injects it. The linked
     * bindings must already be set.
     */
    @Override
    public final ENZSignInFragment get() {
        ENZSignInFragment obj = new ENZSignInFragment();
        injectFields(obj);
        return obj;
    }

    @Override
    public final void injectMembers(ENZSignInFragment obj) {
        injectFields(obj);
    }

    /**
     * Constructor - sets up a binding for the object.
     */
    public ENZSignInFragment$$InjectAdapter() {
        // Registers the provide key, the members key, a non-singleton flag and the class that
        // needs the binding.
        super("com.ixvidex.essentialnz.ui.yourtrip.ENZSignInFragment", "members/com.ixvidex.essentialnz.ui.yourtrip.ENZSignInFragment", false, ENZSignInFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {
        // Until attach runs, these fields are null, so get and injectMembers must come after
        // linking.
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZSignInFragment.class, getClass().getClassLoader());
        dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZSignInFragment.class, getClass().getClassLoader());
        // Uses the members key of the superclass, so it injects the base fragment's fields rather
        // than providing a new instance.
        baseFragmentBinding = (Binding<ENZBaseFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment", ENZSignInFragment.class, getClass().getClassLoader(), false, true);
    }

    private void injectFields(ENZSignInFragment obj) {
        obj.mApplicationModel = applicationModelBinding.get();
        obj.mDataHub = dataHubBinding.get();
        // Inherited fields are filled after the subclass fields.
        baseFragmentBinding.injectMembers(obj);
    }
}
